/*
 * Reads message text from messages.<path> in the config and puts messages.prefix before it unless
 * the prefix is empty or already there.
 */
package com.galnera.util;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
    private final FileConfiguration config;

    public Messages(FileConfiguration config) {
        this.config = config;
    }

    public String get(String path) {
        String prefix = config.getString("messages.prefix", "");
        String message = config.getString("messages." + path, "");
        // A missing key gives "", which comes back as the prefix alone when a prefix is set.
        if (message.startsWith(prefix) || prefix.isEmpty()) {
            return message;
        }
        return prefix + message;
    }
}
