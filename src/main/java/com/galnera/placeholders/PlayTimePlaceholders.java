/*
 * Exposes play-time values to PlaceholderAPI under the playtime identifier: the requesting
 * player's formatted or raw total, their rank, and the name or time at each of the top ten places.
 * Unknown or unresolvable keys yield an empty string.
 */
package com.galnera.placeholders;

import com.galnera.GalneRa;
import com.galnera.data.PlayerDataStore;
import com.galnera.leaderboard.LeaderboardEntry;
import com.galnera.leaderboard.LeaderboardService;
import com.galnera.time.PlayTimeService;

import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class PlayTimePlaceholders extends PlaceholderExpansion {
    private final GalneRa plugin;
    private final PlayTimeService playTimeService;
    private final LeaderboardService leaderboardService;

    public PlayTimePlaceholders(GalneRa plugin, PlayTimeService playTimeService, PlayerDataStore dataStore) {
        this.plugin = plugin;
        this.playTimeService = playTimeService;
        this.leaderboardService = new LeaderboardService(dataStore, playTimeService);
    }

    @Override
    public String getIdentifier() {
        return "playtime";
    }

    @Override
    public String getAuthor() {
        return "PlayTime";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // With no player, every key returns an empty string, including top_ keys that do not need
        // a player.
        if (player == null) {
            return "";
        }
        // Lowercasing with a fixed locale makes TOP_1_NAME match and keeps the result independent
        // of the server's default locale.
        String key = identifier.toLowerCase(Locale.ENGLISH);
        if (key.equals("time")) {
            return plugin.getDurationFormatter().format(playTimeService.getTotalSeconds(player.getUniqueId()));
        }
        if (key.equals("time_seconds")) {
            return String.valueOf(playTimeService.getTotalSeconds(player.getUniqueId()));
        }
        if (key.equals("rank")) {
            OptionalInt rank = leaderboardService.getRank(player.getUniqueId());
            return rank.isPresent() ? String.valueOf(rank.getAsInt()) : "";
        }
        if (key.startsWith("top_")) {
            return handleTopPlaceholder(key);
        }
        return "";
    }

    // Handles keys of the form top_<place>_<name|time>
    private String handleTopPlaceholder(String key) {
        // top_2_time splits into top, 2 and time; any other number of parts, such as top_2, is
        // rejected.
        String[] parts = key.split("_");
        if (parts.length != 3) {
            return "";
        }
        int place;
        try {
            // Converts the 1-based place to a list index: top_1_name reads index 0, while
            // top_0_name gives -1 and is rejected below.
            place = Integer.parseInt(parts[1]) - 1;
        } catch (NumberFormatException ex) {
            return "";
        }
        if (place < 0) {
            return "";
        }
        // Only the first ten entries are fetched, so top_11_name returns an empty string even when
        // more players exist.
        List<LeaderboardEntry> top = leaderboardService.top(10);
        if (place >= top.size()) {
            return "";
        }
        LeaderboardEntry entry = top.get(place);
        if (parts[2].equals("name")) {
            return entry.name();
        }
        if (parts[2].equals("time")) {
            return plugin.getDurationFormatter().format(entry.timeSeconds());
        }
        return "";
    }
}
