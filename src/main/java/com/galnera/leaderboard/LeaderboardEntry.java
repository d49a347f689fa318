/*
 * Holds one leaderboard row: a player's UUID, name and total seconds. LeaderboardService builds
 * these rows and sorts them by seconds, highest first.
 */
package com.galnera.leaderboard;

import java.util.UUID;

public class LeaderboardEntry {
    private final UUID uuid;
    private final String name;
    private final long timeSeconds;

    public LeaderboardEntry(UUID uuid, String name, long timeSeconds) {
        this.uuid = uuid;
        this.name = name;
        this.timeSeconds = timeSeconds;
    }

    public UUID uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public long timeSeconds() {
        return timeSeconds;
    }
}
