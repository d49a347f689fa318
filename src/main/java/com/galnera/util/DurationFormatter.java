/*
 * Renders a count of seconds as text by filling HH, MM and SS in the settings.time-format pattern,
 * which defaults to HH:MM:SS.
 */
package com.galnera.util;

import org.bukkit.configuration.file.FileConfiguration;

public class DurationFormatter {
    private final String format;

    public DurationFormatter(FileConfiguration config) {
        format = config.getString("settings.time-format", "HH:MM:SS");
    }

    public String format(long totalSeconds) {
        // Negative input is clamped to zero.
        long seconds = Math.max(totalSeconds, 0);
        // Hours are not wrapped into days, e.g. 90061 seconds gives 25:01:01.
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long rawSeconds = seconds % 60;
        String result = format == null ? "HH:MM:SS" : format;
        return result.replace("HH", padHours(hours))
                .replace("MM", pad(minutes))
                .replace("SS", pad(rawSeconds));
    }

    private String pad(long value) {
        return String.format("%02d", value);
    }

    private String padHours(long hours) {
        return hours < 100 ? String.format("%02d", hours) : Long.toString(hours);
    }
}
