/*
 * Keeps one player's stored play-time state in final fields: UUID, last known name, total seconds
 * and a set of claimed reward keys. Updates go through the with-methods, each of which returns a
 * new record.
 */
package com.galnera.data;

import java.util.Set;
import java.util.UUID;

public class PlayerRecord {
    private final UUID uuid;
    private final String name;
    private final long timeSeconds;
    private final Set<String> claimedRewards;

    public PlayerRecord(UUID uuid, String name, long timeSeconds, Set<String> claimedRewards) {
        this.uuid = uuid;
        this.name = name;
        this.timeSeconds = timeSeconds;
        this.claimedRewards = claimedRewards;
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

    public Set<String> claimedRewards() {
        return claimedRewards;
    }

    /**
     * The claimed-rewards set is passed on by reference, not copied, so both records share it, and
     * edits made through claimedRewards() show in each.
     */
    public PlayerRecord withTimeSeconds(long newSeconds) {
        return new PlayerRecord(uuid, name, newSeconds, claimedRewards);
    }

    public PlayerRecord withName(String newName) {
        return new PlayerRecord(uuid, newName, timeSeconds, claimedRewards);
    }

    public PlayerRecord withClaimedRewards(Set<String> newClaims) {
        return new PlayerRecord(uuid, name, timeSeconds, newClaims);
    }
}
