/*
 * Turns typed durations into seconds and checks whether text looks like one. Three shapes are
 * accepted: H:M:S, unit-suffixed amounts such as "1d 2h", or a bare number of seconds.
 * parseSeconds splits on any colon, while isValid requires three digit groups.
 */
package com.galnera.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationParser {
    private static final Pattern SIMPLE_PATTERN = Pattern.compile("(\\d+)\\s*([dhms])", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLON_PATTERN = Pattern.compile("^\\d+\\s*:\\s*\\d+\\s*:\\s*\\d+$");

    public static long parseSeconds(String input) {
        // Null or empty input counts as zero seconds.
        if (input == null || input.isEmpty()) {
            return 0;
        }
        String value = input.trim().toLowerCase(Locale.ENGLISH);
        if (value.contains(":")) {
            String[] parts = value.split(":");
            // Only exactly three parts are used, e.g. "1:02:03" gives 3723; "1:30" falls through,
            // matches no unit, fails as a bare number and yields 0.
            if (parts.length == 3) {
                return parseLong(parts[0]) * 3600L
                        + parseLong(parts[1]) * 60L
                        + parseLong(parts[2]);
            }
        }

        // Unit amounts are summed and other text is ignored, e.g. "1h 30m" gives 5400.
        Matcher matcher = SIMPLE_PATTERN.matcher(value);
        long total = 0;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            long amount = parseLong(matcher.group(1));
            switch (matcher.group(2)) {
                case "d" -> total += amount * 86400L;
                case "h" -> total += amount * 3600L;
                case "m" -> total += amount * 60L;
                case "s" -> total += amount;
                default -> {
                }
            }
        }
        // Without any unit token, the whole text is read as seconds, and unparseable text yields
        // 0.
        return found ? total : parseLong(value);
    }

    public static boolean isValid(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        }
        String value = input.trim().toLowerCase(Locale.ENGLISH);
        if (COLON_PATTERN.matcher(value).matches()) {
            return true;
        }
        // find, not matches, so one unit token anywhere makes the input valid, e.g. "abc 5m".
        if (SIMPLE_PATTERN.matcher(value).find()) {
            return true;
        }
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Bad or out-of-range numbers become 0, so "1:xx:3" parses as 3603.
     */
    private static long parseLong(String input) {
        try {
            return Long.parseLong(input.trim());
        } catch (NumberFormatException exception) {
            return 0;
        }
    }
}
