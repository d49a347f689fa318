/*
 * Replaces %player%, %time% and %reward_name% in a text, but only those whose values are non-null;
 * other tokens stay as written, and null input gives "".
 */
package com.galnera.util;

import org.bukkit.entity.Player;

public class TextPlaceholders {
    public static String apply(String input, Player player, String time, String rewardName) {
        if (input == null) {
            return "";
        }
        String updated = input;
        if (player != null) {
            updated = updated.replace("%player%", player.getName());
        }
        if (time != null) {
            updated = updated.replace("%time%", time);
        }
        if (rewardName != null) {
            updated = updated.replace("%reward_name%", rewardName);
        }
        return updated;
    }
}
