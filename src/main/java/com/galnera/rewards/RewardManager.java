/*
 * Manages playtime rewards: it loads their definitions from the YAML store when constructed and
 * decides which ones a player has reached. A reward is reached when the player's total seconds
 * from PlayTimeService meet its threshold and its id is not in the player's claimed set. Claiming
 * gives the items, runs the commands and sends a message, then saves the new claimed set on the
 * player record. Every change to a definition writes the whole map back through RewardsStore. The
 * item editor records which reward each player has open, and the inventory-close event later reads
 * that entry back.
 */
package com.galnera.rewards;

import com.galnera.GalneRa;
import com.galnera.data.PlayerDataStore;
import com.galnera.data.PlayerRecord;
import com.galnera.time.PlayTimeService;
import com.galnera.util.ColorUtil;
import com.galnera.util.TextPlaceholders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RewardManager implements Listener {

    private final GalneRa plugin;
    private final PlayerDataStore dataStore;
    private final PlayTimeService playTimeService;
    private final RewardsStore rewardsStore;
    /**
     * Keyed by reward id in the order read from the file or first added. getNextReward and the
     * action bar take the first match in this order, not the lowest threshold.
     */
    private final Map<String, RewardDefinition> rewards = new LinkedHashMap<>();
    /**
     * Player uuid to the id of the reward whose editor that player has open. The first inventory
     * close by that player consumes the entry.
     */
    private final Map<UUID, String> editingRewards = new HashMap<>();

    public RewardManager(GalneRa plugin, PlayerDataStore dataStore, PlayTimeService playTimeService) {
        this.plugin = plugin;
        this.dataStore = dataStore;
        this.playTimeService = playTimeService;
        this.rewardsStore = new RewardsStore(plugin.getDataFolder());
        // Must run before readRewards, which returns an empty map while the store has no loaded
        // config.
        this.rewardsStore.load();
        this.rewards.putAll(rewardsStore.readRewards(new ItemFactory(plugin)));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!isEnabled()) return;
        sendClaimableActionBar(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs for every inventory close; closes that are not from the reward editor return at
        // once because no entry exists.
        handleEditorClose(event.getPlayer().getUniqueId(), event.getInventory());
    }

    public void checkRewardsForOnlinePlayers() {
        if (!isEnabled()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendClaimableActionBar(player);
        }
    }

    public boolean isEnabled() {
        // A missing key counts as enabled.
        return plugin.getConfig().getBoolean("rewards.enabled", true);
    }

    public Optional<RewardDefinition> getNextReward(UUID uuid) {
        if (!isEnabled()) return Optional.empty();
        PlayerRecord record = dataStore.get(uuid).orElse(null);
        if (record == null) {
            // With no stored record, the first reward in map order is returned whatever its
            // threshold.
            return rewards.values().stream().findFirst();
        }
        Set<String> claimed = record.claimedRewards();
        // Gives the first unclaimed reward in map order, reached or not; it is empty only when
        // every reward is claimed.
        for (RewardDefinition reward : rewards.values()) {
            if (!claimed.contains(reward.id())) {
                return Optional.of(reward);
            }
        }
        return Optional.empty();
    }

    /**
     * Keeps unclaimed rewards whose threshold is at or below the total. For example, at 3600
     * seconds a 1800-second reward qualifies and a 7200-second one does not.
     */
    public List<RewardDefinition> getClaimableRewards(UUID uuid) {
        if (!isEnabled()) return Collections.emptyList();
        PlayerRecord record = dataStore.get(uuid).orElse(null);
        if (record == null) {
            return Collections.emptyList();
        }
        Set<String> claimed = record.claimedRewards();
        long seconds = playTimeService.getTotalSeconds(uuid);
        List<RewardDefinition> claimable = new ArrayList<>();
        for (RewardDefinition reward : rewards.values()) {
            if (claimed.contains(reward.id())) continue;
            if (seconds < reward.timeSeconds()) continue;
            claimable.add(reward);
        }
        return claimable;
    }

    public boolean claimRewards(Player player) {
        // getOrCreate guarantees a record, so a player with no stored data can still claim.
        PlayerRecord record = dataStore.getOrCreate(player.getUniqueId(), player.getName());
        long seconds = playTimeService.getTotalSeconds(player.getUniqueId());
        // Changes go into a copy, and the record is replaced through withClaimedRewards only if
        // something was granted.
        Set<String> claimed = new HashSet<>(record.claimedRewards());
        boolean granted = false;
        for (RewardDefinition reward : rewards.values()) {
            if (claimed.contains(reward.id())) continue;
            if (seconds < reward.timeSeconds()) continue;
            grantReward(player, reward);
            claimed.add(reward.id());
            granted = true;
        }
        // Nothing is written when no reward qualified, and the caller gets false.
        if (granted) {
            dataStore.set(record.withClaimedRewards(claimed));
        }
        return granted;
    }

    private void grantReward(Player player, RewardDefinition reward) {
        for (ItemStack item : reward.items()) {
            // Null and air stacks in a definition are skipped; each item handed out is a clone, so
            // the stored definition's stacks are never given away.
            if (item == null || item.getType().isAir()) continue;
            Map<Integer, ItemStack> remaining = player.getInventory().addItem(item.clone());
            // addItem returns the stacks that did not fit, and these are dropped at the player's
            // feet instead of being lost.
            for (ItemStack drop : remaining.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        for (String command : reward.commands()) {
            // Each command is run as the console once its placeholders are filled, including the
            // player's playtime formatted again for every command.
            String formatted = TextPlaceholders.apply(command, player,
                    plugin.getDurationFormatter().format(playTimeService.getTotalSeconds(player.getUniqueId())), null);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formatted);
        }

        // A custom message is colourized but gets no placeholder substitution; without one, the
        // reward-claimed message is filled with the reward's display name.
        if (reward.message() != null && !reward.message().isEmpty()) {
            player.sendMessage(ColorUtil.colorize(reward.message()));
        } else {
            player.sendMessage(ColorUtil.colorize(TextPlaceholders.apply(
                    plugin.getMessages().get("reward-claimed"), player, null, reward.display())));
        }
    }

    public void sendClaimableActionBar(Player player) {
        if (!isEnabled()) return;
        List<RewardDefinition> claimable = getClaimableRewards(player.getUniqueId());
        if (claimable.isEmpty()) return;
        // Only the first claimable reward in map order is named, even when several are waiting.
        RewardDefinition reward = claimable.get(0);
        String commandName = plugin.getConfig().getString("rewards.claim-command", "/pt reward claim");
        String message = plugin.getMessages().get("actionbar-claimable")
                .replace("%reward_name%", reward.display())
                .replace("%command%", commandName);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ColorUtil.colorize(message)));
    }

    public List<RewardDefinition> listRewards() {
        List<RewardDefinition> list = new ArrayList<>(rewards.values());
        // Sorts a copy by threshold ascending; the map's own order stays as it was.
        list.sort(Comparator.comparingLong(RewardDefinition::timeSeconds));
        return list;
    }

    public boolean hasReward(String id) {
        return rewards.containsKey(id);
    }

    public RewardDefinition getReward(String id) {
        return rewards.get(id);
    }

    public void addOrUpdateReward(RewardDefinition reward) {
        // Re-putting an existing id keeps its original position in the LinkedHashMap. The map
        // changes before the save, so a failed write leaves memory and disk out of step.
        rewards.put(reward.id(), reward);
        rewardsStore.saveRewards(rewards);
    }

    public RewardDefinition createReward(String id, long seconds, String display) {
        // The empty message makes grantReward fall back to the reward-claimed text.
        RewardDefinition reward = new RewardDefinition(id, seconds, display, "", new ArrayList<>(), new ArrayList<>());
        addOrUpdateReward(reward);
        return reward;
    }

    public Set<String> getRewardIds() {
        // Returns the map's live key view, which reflects later adds.
        return rewards.keySet();
    }

    public void openEditor(Player player, RewardDefinition reward) {
        // The entry is recorded before the inventory opens so that the close handler can find it.
        editingRewards.put(player.getUniqueId(), reward.id());
        // 54 slots give six rows of nine.
        Inventory inventory = Bukkit.createInventory(player, 54,
                ColorUtil.colorize("&6PlayTime Reward: &f" + reward.display()));
        for (ItemStack item : reward.items()) {
            if (item == null || item.getType().isAir()) continue;
            inventory.addItem(item);
        }
        player.openInventory(inventory);
    }

    // Stores the closed editor inventory's contents as the reward's items.
    public void handleEditorClose(UUID uuid, Inventory inventory) {
        // remove makes each editor session save once; a reward deleted meanwhile is skipped below.
        String rewardId = editingRewards.remove(uuid);
        if (rewardId == null) return;
        RewardDefinition existing = rewards.get(rewardId);
        if (existing == null) return;
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item == null || item.getType().isAir()) continue;
            items.add(item.clone());
        }
        // Only the items are replaced, and an emptied editor leaves the reward with no items.
        RewardDefinition updated = new RewardDefinition(existing.id(), existing.timeSeconds(), existing.display(),
                existing.message(), items, existing.commands());
        addOrUpdateReward(updated);
    }
}
