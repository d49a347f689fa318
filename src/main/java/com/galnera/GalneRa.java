/*
 * Wires the plugin together at enable time: config is turned into message and duration-format
 * helpers, the player data store is loaded, and the playtime service and reward manager are built
 * on top of it and handed to the /playtime command, the event system and, when PlaceholderAPI is
 * enabled, a placeholder expansion. Two repeating timers then save playtime and check rewards, and
 * disable does one last flush and save.
 */
package com.galnera;

import com.galnera.commands.PlayTimeCommand;
import com.galnera.data.PlayerDataStore;
import com.galnera.placeholders.PlayTimePlaceholders;
import com.galnera.rewards.RewardManager;
import com.galnera.time.PlayTimeService;
import com.galnera.update.UpdateChecker;
import com.galnera.util.DurationFormatter;
import com.galnera.util.Messages;
import com.galnera.util.bstats.BStatsBootstrap;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class GalneRa extends JavaPlugin {
    private PlayerDataStore dataStore;
    private PlayTimeService playTimeService;
    private RewardManager rewardManager;
    private UpdateChecker updateChecker;
    private Messages messages;
    private DurationFormatter durationFormatter;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(getConfig());
        durationFormatter = new DurationFormatter(getConfig());

        dataStore = new PlayerDataStore(this);
        // Loading runs before the playtime service and reward manager are constructed over the
        // store.
        dataStore.load();

        playTimeService = new PlayTimeService(dataStore);
        rewardManager = new RewardManager(this, dataStore, playTimeService);
        updateChecker = new UpdateChecker(this);

        if (getConfig().getBoolean("update-check.enabled", true)) {
            updateChecker.checkForUpdatesAsync();
            // Scheduler delays are in ticks at 20 per second, so 20L * 15L = 300 ticks gives the
            // asynchronous check 15 seconds before its result is logged.
            Bukkit.getScheduler().runTaskLater(this, () -> updateChecker.logIfUpdateAvailable(), 20L * 15L);
        }

        PluginCommand command = getCommand("playtime");
        if (command != null) {
            PlayTimeCommand executor = new PlayTimeCommand(this, playTimeService, rewardManager, dataStore);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        Bukkit.getPluginManager().registerEvents(playTimeService, this);
        Bukkit.getPluginManager().registerEvents(rewardManager, this);

        // Opens sessions for players already online when the plugin is enabled; the listeners are
        // registered just before.
        playTimeService.startSessionForOnlinePlayers();

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PlayTimePlaceholders(this, playTimeService, dataStore).register();
        }

        int autosaveSeconds = getConfig().getInt("settings.autosave-seconds", 120);
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Online time is flushed into the store before saving, so saved totals include
            // sessions still running.
            playTimeService.flushOnlinePlaytime();
            dataStore.save();
        }, 20L * autosaveSeconds, 20L * autosaveSeconds);

        // Clamped to at least one second: a configured 0 or -5 becomes 1, giving a 20-tick period.
        int checkIntervalSeconds = Math.max(1, getConfig().getInt("rewards.actionbar-interval-seconds", 180));
        Bukkit.getScheduler().runTaskTimer(this, () -> rewardManager.checkRewardsForOnlinePlayers(),
                20L * checkIntervalSeconds, 20L * checkIntervalSeconds);

        new BStatsBootstrap(this).bootstrap();
    }

    /**
     * Rebuilds only the config-derived helpers, so later getMessages and getDurationFormatter
     * calls see reloaded text; the timer periods and the update-check flag read in onEnable are
     * not re-read.
     */
    @Override
    public void reloadConfig() {
        super.reloadConfig();
        messages = new Messages(getConfig());
        durationFormatter = new DurationFormatter(getConfig());
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an enable which stopped before these fields
        // were set.
        if (playTimeService != null) {
            playTimeService.flushOnlinePlaytime();
        }
        if (dataStore != null) {
            dataStore.save();
        }
    }

    public Messages getMessages() {
        return messages;
    }

    public DurationFormatter getDurationFormatter() {
        return durationFormatter;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
