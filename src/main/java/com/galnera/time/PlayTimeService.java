/*
 * Tracks playtime as a stored base on each PlayerRecord plus an in-memory session start for online
 * players. getTotalSeconds adds the whole seconds since that start to the base. flushPlayer writes
 * the sum back and restarts the clock so that no span is counted twice. A join starts a session,
 * and a quit flushes it before dropping it.
 */
package com.galnera.time;

import com.galnera.data.PlayerDataStore;
import com.galnera.data.PlayerRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayTimeService implements Listener {

    private final PlayerDataStore dataStore;
    /**
     * Epoch milliseconds of each tracked player's last session start or flush.
     */
    private final Map<UUID, Long> sessionStart = new HashMap<>();

    public PlayTimeService(PlayerDataStore dataStore) {
        this.dataStore = dataStore;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        startSession(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The flush must come before the removal, because the total needs the start time.
        flushPlayer(player.getUniqueId(), player.getName());
        sessionStart.remove(player.getUniqueId());
    }

    public long getTotalSeconds(UUID uuid) {
        PlayerRecord record = dataStore.get(uuid).orElse(null);
        // A player with no record counts as 0 even while a session runs.
        if (record == null) return 0L;
        long base = record.timeSeconds();
        Long start = sessionStart.get(uuid);
        if (start == null) return base;
        // Integer division truncates, and the max guards against a clock that moved backwards. For
        // example, a base of 100 with a start 2500 ms ago gives 102.
        long session = Math.max((System.currentTimeMillis() - start) / 1000L, 0L);
        return base + session;
    }

    public void flushPlayer(UUID uuid, String name) {
        PlayerRecord record = dataStore.getOrCreate(uuid, name);
        // The total is taken before the clock resets, and any part of a second is dropped; after
        // 2500 ms, 2 seconds are stored and 500 ms are lost.
        long total = getTotalSeconds(uuid);
        dataStore.set(record.withTimeSeconds(total));
        sessionStart.put(uuid, System.currentTimeMillis());
    }

    public void flushOnlinePlaytime() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            flushPlayer(player.getUniqueId(), player.getName());
        }
    }

    public void startSession(Player player) {
        dataStore.getOrCreate(player.getUniqueId(), player.getName());
        sessionStart.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public void startSessionForOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Tracked players are skipped so that their running session is not reset.
            if (!sessionStart.containsKey(player.getUniqueId())) {
                startSession(player);
            }
        }
    }

    public void setTime(UUID uuid, String name, long seconds) {
        PlayerRecord record = dataStore.getOrCreate(uuid, name);
        dataStore.set(record.withTimeSeconds(seconds));
        // replace restarts only an existing session, so setting an offline player's time starts
        // none.
        sessionStart.replace(uuid, System.currentTimeMillis());
    }

    public Map<UUID, Long> getAllTimesWithOnline() {
        Map<UUID, Long> times = new HashMap<>();
        for (PlayerRecord record : dataStore.getAll()) {
            times.put(record.uuid(), record.timeSeconds());
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Online players' stored bases are overwritten with live totals that include the
            // current session.
            times.put(player.getUniqueId(), getTotalSeconds(player.getUniqueId()));
        }
        return times;
    }
}
