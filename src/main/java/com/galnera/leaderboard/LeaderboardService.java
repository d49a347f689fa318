/*
 * Builds a ranked play-time list by merging stored player records with the map that
 * PlayTimeService.getAllTimesWithOnline returns. getRank and top each rebuild and re-sort the
 * whole list on every call.
 */
package com.galnera.leaderboard;

import com.galnera.data.PlayerDataStore;
import com.galnera.data.PlayerRecord;
import com.galnera.time.PlayTimeService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class LeaderboardService {
    private final PlayerDataStore dataStore;
    private final PlayTimeService playTimeService;

    public LeaderboardService(PlayerDataStore dataStore, PlayTimeService playTimeService) {
        this.dataStore = dataStore;
        this.playTimeService = playTimeService;
    }

    public List<LeaderboardEntry> getSortedEntries() {
        Map<UUID, Long> times = playTimeService.getAllTimesWithOnline();
        List<LeaderboardEntry> entries = new ArrayList<>();
        for (PlayerRecord record : dataStore.getAll()) {
            // The time from PlayTimeService wins; the stored seconds are used only when the UUID
            // is missing from that map.
            long seconds = times.getOrDefault(record.uuid(), record.timeSeconds());
            entries.add(new LeaderboardEntry(record.uuid(), record.name(), seconds));
        }
        // Players with tracked time but no stored record yet
        for (UUID uuid : times.keySet()) {
            // Skips players already added from the store so that none appear twice; this scans the
            // list once per UUID.
            if (entries.stream().anyMatch(entry -> entry.uuid().equals(uuid))) {
                continue;
            }
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            // Bukkit may return a null name for a player it has never seen, so such rows show as
            // Unknown.
            String name = player.getName() == null ? "Unknown" : player.getName();
            entries.add(new LeaderboardEntry(uuid, name, times.get(uuid)));
        }
        // Highest seconds come first. List.sort is stable, so tied players keep insertion order,
        // with stored records ahead of map-only ones.
        entries.sort(Comparator.comparingLong(LeaderboardEntry::timeSeconds).reversed());
        return entries;
    }

    public OptionalInt getRank(UUID uuid) {
        List<LeaderboardEntry> entries = getSortedEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).uuid().equals(uuid)) {
                return OptionalInt.of(i + 1);
            }
        }
        return OptionalInt.empty();
    }

    public List<LeaderboardEntry> top(int count) {
        return getSortedEntries().stream().limit(count).collect(Collectors.toList());
    }
}
