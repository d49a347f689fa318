/*
 * Translates &-prefixed chat colour codes for display; null input gives an empty string.
 */
package com.galnera.util;

import net.md_5.bungee.api.ChatColor;

public class ColorUtil {
    public static String colorize(String input) {
        return input == null ? "" : ChatColor.translateAlternateColorCodes('&', input);
    }
}
