/*
 * Handles /playtime and its tab completion. With no arguments a player sees their own total and
 * then either a claim prompt or the time to the next reward; otherwise the first argument picks
 * leaderboard/top, reward, reload, reset or set, and any other word is looked up as a player name.
 * Totals come from the playtime service, reward state from the reward manager, and rankings from a
 * leaderboard service built here over the same store and service. Every reply built from Messages
 * is fetched by key, has its %…% placeholders replaced and is then colorized.
 */
package com.galnera.commands;

import com.galnera.GalneRa;
import com.galnera.data.PlayerDataStore;
import com.galnera.leaderboard.LeaderboardEntry;
import com.galnera.leaderboard.LeaderboardService;
import com.galnera.rewards.RewardDefinition;
import com.galnera.rewards.RewardManager;
import com.galnera.time.PlayTimeService;
import com.galnera.util.ColorUtil;
import com.galnera.util.DurationParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PlayTimeCommand implements CommandExecutor, TabCompleter {
    private final GalneRa plugin;
    private final PlayTimeService playTimeService;
    private final RewardManager rewardManager;
    private final PlayerDataStore dataStore;
    private final LeaderboardService leaderboardService;

    public PlayTimeCommand(GalneRa plugin, PlayTimeService playTimeService, RewardManager rewardManager, PlayerDataStore dataStore) {
        this.plugin = plugin;
        this.playTimeService = playTimeService;
        this.rewardManager = rewardManager;
        this.dataStore = dataStore;
        // One leaderboard service is created per command instance and shares the store and
        // playtime service passed in.
        this.leaderboardService = new LeaderboardService(dataStore, playTimeService);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /playtime needs a player, since it reports the sender's own time.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("This command can only be used by players.");
                return true;
            }
            showSelf(player);
            return true;
        }

        // Subcommands match case-insensitively, so REWARD and Reward both reach the reward branch;
        // the fixed English locale keeps lowercasing independent of the server's default locale.
        switch (args[0].toLowerCase(Locale.ENGLISH)) {
            case "leaderboard", "top" -> {
                showLeaderboard(sender);
                return true;
            }
            case "reward" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("This command can only be used by players.");
                    return true;
                }
                handleRewardCommand(player, args);
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission("playtime.admin.reload")) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return true;
                }
                plugin.reloadConfig();
                sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reload-done")));
                return true;
            }
            case "reset" -> {
                if (!sender.hasPermission("playtime.admin.reset")) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("/playtime reset <player>");
                    return true;
                }
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                // Bukkit.getOfflinePlayer returns an object even for a name never seen, so a name
                // is accepted only if it resolves to a player who has joined before or is online
                // now.
                if (target.getName() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("player-not-found")));
                    return true;
                }
                // The stored record is cleared through the data store, then the live total is set
                // to 0 through the service.
                dataStore.reset(target.getUniqueId(), target.getName());
                playTimeService.setTime(target.getUniqueId(), target.getName(), 0L);
                sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("admin-reset").replace("%player%", target.getName())));
                return true;
            }
            case "set" -> {
                if (!sender.hasPermission("playtime.admin.set")) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("/playtime set <player> <time (e.g. 1h30m20s)>");
                    return true;
                }
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                if (target.getName() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("player-not-found")));
                    return true;
                }
                // Validation comes before parsing, so parseSeconds only receives strings isValid
                // accepted.
                if (!DurationParser.isValid(args[2])) {
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("invalid-time")));
                    return true;
                }
                long seconds = DurationParser.parseSeconds(args[2]);
                playTimeService.setTime(target.getUniqueId(), target.getName(), seconds);
                // The confirmation formats the parsed seconds rather than echoing the raw
                // argument, so the admin sees how the input was read.
                String formatted = plugin.getDurationFormatter().format(seconds);
                sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("admin-set")
                        .replace("%player%", target.getName())
                        .replace("%time%", formatted)));
                return true;
            }
            default -> {
                // Any first word not matched above is treated as a player name; the subcommand
                // words take precedence over names.
                if (sender instanceof Player player) {
                    // /pt <player>
                    showOther(player, args[0]);
                    return true;
                } else {
                    sender.sendMessage("This command can only be used by players.");
                    return true;
                }
            }
        }
    }

    /**
     * Sends the player's total, then one follow-up line: a claim prompt if any reward is
     * claimable, otherwise the time to the next reward, or a none message when getNextReward is
     * empty.
     */
    private void showSelf(Player player) {
        long total = playTimeService.getTotalSeconds(player.getUniqueId());
        String formatted = plugin.getDurationFormatter().format(total);
        player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("time-self").replace("%time%", formatted)));
        if (!rewardManager.getClaimableRewards(player.getUniqueId()).isEmpty()) {
            String claimCommand = plugin.getConfig().getString("rewards.claim-command", "/pt reward claim");
            player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-claim-available")
                    .replace("%command%", claimCommand)));
            // Returning here means the next-reward line only appears when nothing is waiting to be
            // claimed.
            return;
        }
        Optional<RewardDefinition> next = rewardManager.getNextReward(player.getUniqueId());
        if (next.isPresent()) {
            RewardDefinition reward = next.get();
            // Clamped at zero: with a reward at 3600 seconds and a total of 4000, 3600 - 4000 =
            // -400 becomes 0 instead of a negative duration.
            long remaining = Math.max(0, reward.timeSeconds() - total);
            String left = plugin.getDurationFormatter().format(remaining);
            player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("next-reward")
                    .replace("%reward_name%", reward.display())
                    .replace("%time_left%", left)));
        } else {
            player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("next-reward-none")));
        }
    }

    /**
     * Dispatches /pt reward subcommands; claim is open to every player, while list, add and edit
     * each require playtime.admin.set.
     */
    private void handleRewardCommand(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage("/pt reward <claim|list|add|edit>");
            return;
        }
        switch (args[1].toLowerCase(Locale.ENGLISH)) {
            case "claim" -> {
                boolean claimed = rewardManager.claimRewards(player);
                // Only a false result is reported here; this method sends nothing when
                // claimRewards returns true.
                if (!claimed) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-claim-none")));
                }
            }
            case "list" -> {
                if (!player.hasPermission("playtime.admin.set")) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return;
                }
                List<RewardDefinition> rewards = rewardManager.listRewards();
                player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-list-header")));
                for (RewardDefinition reward : rewards) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-list-line")
                            .replace("%reward_name%", reward.display())
                            .replace("%time%", plugin.getDurationFormatter().format(reward.timeSeconds()))));
                }
            }
            case "add" -> {
                if (!player.hasPermission("playtime.admin.set")) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return;
                }
                // All four words are needed, e.g. /pt reward add daily 2h; the same name fills
                // both the first and third arguments of createReward, and the returned draft is
                // opened in the editor.
                if (args.length < 4) {
                    player.sendMessage("/pt reward add <name> <time (e.g. 1h30m20s)>");
                    return;
                }
                String rewardName = args[2];
                if (!DurationParser.isValid(args[3])) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("invalid-time")));
                    return;
                }
                long timeSeconds = DurationParser.parseSeconds(args[3]);
                RewardDefinition draft = rewardManager.createReward(rewardName, timeSeconds, rewardName);
                rewardManager.openEditor(player, draft);
                player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-edit-opened")
                        .replace("%reward_name%", rewardName)));
            }
            case "edit" -> {
                if (!player.hasPermission("playtime.admin.set")) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("no-permission")));
                    return;
                }
                if (args.length < 3) {
                    player.sendMessage("/pt reward edit <name>");
                    return;
                }
                String rewardName = args[2];
                // hasReward is checked first, so getReward is only called with a name the manager
                // already knows.
                if (!rewardManager.hasReward(rewardName)) {
                    player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-not-found")));
                    return;
                }
                RewardDefinition reward = rewardManager.getReward(rewardName);
                rewardManager.openEditor(player, reward);
                player.sendMessage(ColorUtil.colorize(plugin.getMessages().get("reward-edit-opened")
                        .replace("%reward_name%", rewardName)));
            }
            // Unknown reward subcommands get the same usage line as a missing one.
            default -> player.sendMessage("/pt reward <claim|list|add|edit>");
        }
    }

    /**
     * Uses the same existence check as reset and set, then shows the target's total from the
     * playtime service.
     */
    private void showOther(Player viewer, String targetName) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (target.getName() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            viewer.sendMessage(ColorUtil.colorize(plugin.getMessages().get("player-not-found")));
            return;
        }
        long total = playTimeService.getTotalSeconds(target.getUniqueId());
        String formatted = plugin.getDurationFormatter().format(total);
        viewer.sendMessage(ColorUtil.colorize(plugin.getMessages().get("time-other")
                .replace("%player%", target.getName())
                .replace("%time%", formatted)));
    }

    /**
     * Prints the top entries numbered from 1, then, for a player sender, one extra line: their own
     * rank if it lies below the shown list, or a not-found message if getRank is empty. Nothing
     * extra is shown when the player is already within the list.
     */
    private void showLeaderboard(CommandSender sender) {
        // count drives both the header's %size% and the request to top, so the header shows the
        // configured size even when fewer entries come back.
        int count = plugin.getConfig().getInt("settings.leaderboard-size", 10);
        List<LeaderboardEntry> entries = leaderboardService.top(count);
        sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("leaderboard-header")
                .replace("%size%", String.valueOf(count))));
        // Ranks are counted from list order, so they depend on top returning entries sorted from
        // first place.
        int rank = 1;
        for (LeaderboardEntry entry : entries) {
            sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("leaderboard-line")
                    .replace("%rank%", String.valueOf(rank))
                    .replace("%player%", entry.name())
                    .replace("%time%", plugin.getDurationFormatter().format(entry.timeSeconds()))));
            rank++;
        }
        if (sender instanceof Player player) {
            OptionalInt position = leaderboardService.getRank(player.getUniqueId());
            if (position.isPresent()) {
                int selfRank = position.getAsInt();
                // With a size of 10, a player at rank 12 gets the self line; at rank 7 they are
                // already listed, so nothing is added.
                if (selfRank > count) {
                    long total = playTimeService.getTotalSeconds(player.getUniqueId());
                    sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("leaderboard-self")
                            .replace("%rank%", String.valueOf(selfRank))
                            .replace("%time%", plugin.getDurationFormatter().format(total))));
                }
            } else {
                sender.sendMessage(ColorUtil.colorize(plugin.getMessages().get("leaderboard-not-found")));
            }
        }
    }

    /**
     * Suggests by argument position: subcommands first, then player names, reward subcommands, a
     * sample duration or reward ids depending on the earlier words. Each list is narrowed by the
     * prefix typed so far; positions matching no rule get an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // These three are listed for every sender, matching claim needing no permission; the
            // admin words appear only for senders holding the matching permission.
            completions.add("leaderboard");
            completions.add("top");
            completions.add("reward");
            if (sender.hasPermission("playtime.admin.reload")) {
                completions.add("reload");
            }
            if (sender.hasPermission("playtime.admin.reset")) {
                completions.add("reset");
            }
            if (sender.hasPermission("playtime.admin.set")) {
                completions.add("set");
            }
            return filter(completions, args[0]);
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("reset") || args[0].equalsIgnoreCase("set")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    completions.add(player.getName());
                }
                return filter(completions, args[1]);
            }
            if (args[0].equalsIgnoreCase("reward")) {
                completions.add("claim");
                completions.add("list");
                if (sender.hasPermission("playtime.admin.set")) {
                    completions.add("add");
                    completions.add("edit");
                }
                return filter(completions, args[1]);
            }
            if (sender instanceof Player) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    completions.add(player.getName());
                }
                return filter(completions, args[1]);
            }
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            // Offers the same sample duration the usage message shows.
            completions.add("1h30m20s");
            return filter(completions, args[2]);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("reward") && args[1].equalsIgnoreCase("add")) {
            completions.add("1h30m20s");
            return filter(completions, args[3]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("reward") && args[1].equalsIgnoreCase("edit")) {
            // Reward ids from the manager are offered as edit targets.
            completions.addAll(rewardManager.getRewardIds());
            return filter(completions, args[2]);
        }
        return completions;
    }

    /**
     * Case-insensitive prefix match that keeps original casing and order: with input to, top stays
     * and reward is dropped; an empty input keeps every option.
     */
    private List<String> filter(List<String> options, String input) {
        String lower = input.toLowerCase(Locale.ENGLISH);
        List<String> filtered = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ENGLISH).startsWith(lower)) {
                filtered.add(option);
            }
        }
        return filtered;
    }
}
