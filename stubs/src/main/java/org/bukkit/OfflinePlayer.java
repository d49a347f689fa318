// Stand-in for the Paper API: a player known by name, online or not; the UUID is the offline-mode one.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID uuid;

    public OfflinePlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean hasPlayedBefore() {
        return name != null && Bukkit.getServer().hasPlayed(name);
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(uuid) != null;
    }
}
