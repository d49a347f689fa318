/*
 * Asks the Modrinth version API, or a URL set in the config, on a background thread for a release
 * whose listed game versions fit the running server. It stores that release and tells the console
 * or joining admins when it differs from the installed version. checkForUpdatesAsync fills the two
 * volatile fields that logIfUpdateAvailable, the getters and the join handler read; until that
 * task succeeds they report nothing. The JSON is handled by hand: splitVersionObjects cuts the
 * response into objects, regexes pull out version_number and game_versions, and
 * matchesMinecraftVersion compares each game version with the server's.
 */
package com.galnera.update;

import com.galnera.GalneRa;
import com.galnera.util.ColorUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {
    private static final String PROJECT_URL = "https://modrinth.com/project/play-time";
    private static final String API_URL = "https://api.modrinth.com/v2/project/play-time/version";
    /**
     * These patterns work on raw JSON text; the lazy game_versions pattern stops at the first ']'
     * so it captures just that array's contents, and GAME_VERSION_PATTERN then picks each quoted
     * entry out of it.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern GAME_VERSIONS_PATTERN = Pattern.compile("\"game_versions\"\\s*:\\s*\\[(.*?)]");
    private static final Pattern GAME_VERSION_PATTERN = Pattern.compile("\"([^\"]+)\"");
    /**
     * Takes the leading numeric version from the Bukkit version string, e.g.
     * "1.20.4-R0.1-SNAPSHOT" gives "1.20.4".
     */
    private static final Pattern SERVER_VERSION_PATTERN = Pattern.compile("^(\\d+\\.\\d+(?:\\.\\d+)?)");

    private final GalneRa plugin;
    /**
     * Written by the async task and read on the main thread by the logging and join code, hence
     * volatile; both stay unset until a check succeeds.
     */
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(GalneRa plugin) {
        this.plugin = plugin;
        // Registering here means that constructing the checker is all it takes for join
        // notifications to start.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void checkForUpdatesAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String compatibleVersion = fetchLatestCompatibleVersion(getServerMinecraftVersion());
            // Null means the request failed or no release fits this server, so any earlier results
            // are kept.
            if (compatibleVersion == null) {
                return;
            }
            latestVersion = compatibleVersion;
            // Plain case-insensitive string inequality, not ordering: any mismatch counts as an
            // update, including an installed build newer than the listed one.
            updateAvailable = !compatibleVersion.equalsIgnoreCase(plugin.getDescription().getVersion());
        });
    }

    /**
     * Reports only what the async task has stored so far; called before that task finishes, it
     * logs nothing.
     */
    public void logIfUpdateAvailable() {
        if (updateAvailable && latestVersion != null) {
            plugin.getLogger().info("New version available: " + latestVersion + " (" + PROJECT_URL + ")");
        }
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    @EventHandler
    public void onAdminJoin(PlayerJoinEvent event) {
        // The config switch defaults to true and is read on every join; it gates only this
        // message, not the fetch.
        if (!plugin.getConfig().getBoolean("update-check.enabled", true) || !updateAvailable || latestVersion == null) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("playtime.admin.notify")) {
            return;
        }
        player.sendMessage(ColorUtil.colorize("&e[PlayTime] New version available: &f%latest_version% &7(%url%)"
                .replace("%latest_version%", latestVersion)
                .replace("%url%", PROJECT_URL)));
    }

    private String fetchLatestCompatibleVersion(String serverVersion) {
        try {
            // The endpoint can be overridden with update-check.api-url, and the connect and read
            // timeouts are five seconds each.
            HttpURLConnection connection = (HttpURLConnection) new URL(plugin.getConfig().getString("update-check.api-url", API_URL)).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "GalneRa");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // Lines are joined without separators, which does no harm because the parsing below
            // never relies on line breaks.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                // The first object that has a version_number and lists a game version matching the
                // server is returned; later objects are not examined.
                for (String versionObject : splitVersionObjects(response.toString())) {
                    Matcher versionMatcher = VERSION_PATTERN.matcher(versionObject);
                    if (!versionMatcher.find() || !isCompatibleWithServer(versionObject, serverVersion)) {
                        continue;
                    }
                    return versionMatcher.group(1);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no object qualifies, or when anything above throws, such as a bad URL, a
        // timeout or an HTTP error status raised by getInputStream.
        return null;
    }

    private String getServerMinecraftVersion() {
        Matcher matcher = SERVER_VERSION_PATTERN.matcher(Bukkit.getBukkitVersion());
        if (matcher.find()) {
            return matcher.group(1);
        }
        // Fallback for when the Bukkit version string doesn't begin with digits and dots.
        return Bukkit.getMinecraftVersion();
    }

    private boolean isCompatibleWithServer(String versionObject, String serverVersion) {
        Matcher matcher = GAME_VERSIONS_PATTERN.matcher(versionObject);
        // An object without a game_versions array is treated as incompatible.
        if (!matcher.find()) {
            return false;
        }
        Matcher gameVersionMatcher = GAME_VERSION_PATTERN.matcher(matcher.group(1));
        while (gameVersionMatcher.find()) {
            if (matchesMinecraftVersion(gameVersionMatcher.group(1), serverVersion)) {
                return true;
            }
        }
        return false;
    }

    // A two-part game version (e.g. 1.21) also matches any patch release of it.
    private boolean matchesMinecraftVersion(String gameVersion, String serverVersion) {
        if (gameVersion.equalsIgnoreCase(serverVersion)) {
            return true;
        }
        // E.g. "1.21" matches server "1.21.4" but not "1.210", because of the added dot; a
        // three-part entry such as "1.21.1" must match exactly.
        return countDots(gameVersion) == 1 && serverVersion.startsWith(gameVersion + ".");
    }

    private int countDots(String value) {
        int count = 0;
        for (int index = 0; index < value.length(); index++) {
            if (value.charAt(index) == '.') {
                count++;
            }
        }
        return count;
    }

    // Splits a JSON array into the text of its top-level objects, skipping braces inside strings.
    private List<String> splitVersionObjects(String json) {
        List<String> objects = new ArrayList<>();
        boolean inString = false;
        boolean escaped = false;
        int depth = 0;
        int start = -1;

        for (int index = 0; index < json.length(); index++) {
            char character = json.charAt(index);
            // The character after a backslash is skipped, so an escaped quote inside a string does
            // not end that string.
            if (escaped) {
                escaped = false;
                continue;
            }
            if (character == '\\') {
                escaped = true;
                continue;
            }
            if (character == '"') {
                inString = !inString;
                continue;
            }
            if (inString) {
                continue;
            }
            // Only an opening brace at depth zero marks a start, so nested objects stay inside
            // their parent's text; the array's square brackets are never counted.
            if (character == '{') {
                if (depth == 0) {
                    start = index;
                }
                depth++;
                continue;
            }
            if (character == '}') {
                depth--;
                // The start check stops a closing brace with no opening brace before it from
                // producing a substring; an object left unclosed at the end of the text is
                // dropped.
                if (depth == 0 && start >= 0) {
                    objects.add(json.substring(start, index + 1));
                    start = -1;
                }
            }
        }
        return objects;
    }
}
