/*
 * Tests the PlaceholderAPI placeholders and the update check on a fresh test server in a temporary
 * folder. For the update check, a JDK HttpServer on loopback serves versionList as the version
 * list, and the plugin is pointed at it by rewriting the API URL in config.yml. requests counts
 * how many times the plugin asked, which lets a test prove the check was skipped. The HTTP server
 * is created only by tests that need it, so the @AfterEach stop is guarded by a null check.
 */
package com.galnera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholdersAndUpdateCheckTest {
    @TempDir
    Path folder;
    HttpServer versions;
    /**
     * Counts hits on the version endpoint; it is compared before and after a restart to show that
     * a disabled check makes no request.
     */
    final AtomicInteger requests = new AtomicInteger();
    /**
     * Read on the HTTP server's handler thread but set on the test thread, hence volatile; it must
     * be set before the plugin first asks, or the handler fails on null.
     */
    volatile String versionList;

    @AfterEach
    void stopVersions() {
        if (versions != null) {
            versions.stop(0);
        }
    }

    @Test
    void placeholdersGiveTimesAndRanks() throws Exception {
        // Steve has 1h and Alex 2h, so Steve's time is 01:00:00 or 3600 seconds and his rank is 2
        // behind Alex; top_1 is Alex and top_2's time is Steve's; rank 9 does not exist and x is
        // not a number, so both give empty text between the brackets.
        String out = new TestServer(folder).run("join Steve", "join Alex", "pt set Steve 1h", "pt set Alex 2h",
                "papi parse Steve %playtime_time% %playtime_time_seconds% %playtime_rank% %playtime_top_1_name% "
                        + "%playtime_top_2_time% [%playtime_top_9_name%] [%playtime_top_x_name%]");
        assertTrue(out.contains("[papi] 01:00:00 3600 2 Alex 01:00:00 [] []"), out);
    }

    // The server with update-check.api-url pointed at a version list served on loopback.
    private TestServer serverWithUpdateCheck() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is written
        // into the config.
        versions = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        versions.createContext("/v2/project/play-time/version", exchange -> {
            requests.incrementAndGet();
            // The body is read per request, so changing versionList between restarts changes what
            // the next check sees.
            byte[] body = versionList.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        versions.start();
        TestServer server = new TestServer(folder);
        // The TestServer constructor switches the check off in config.yml, so this edit turns it
        // back on.
        server.editConfig("update-check:\n  enabled: false", "update-check:\n  enabled: true");
        // Only the host part is replaced, so the plugin's request path must equal the context path
        // registered above.
        server.editConfig("https://api.modrinth.com", "http://127.0.0.1:" + versions.getAddress().getPort());
        return server;
    }

    @Test
    void newVersionIsLoggedAfter15SecondsAndToldToNotifiedPlayers() throws Exception {
        versionList = Files.readString(Path.of("stubs/modrinth/v2/project/play-time/version"));
        TestServer server = serverWithUpdateCheck();
        // The config edits only take effect when the plugin starts again.
        server.restart();
        // tick runs 20 ticks per second, so 14 seconds is 280 ticks and is still too early; the
        // message comes with the 15th second.
        assertFalse(server.tick(14).contains("New version"));
        assertTrue(server.tick(1).contains("[PlayTime] New version available: 1.2.0 (https://modrinth.com/project/play-time)"));
        // Only Steve is made operator before joining, and only he is told; Alex joins without op
        // and is not.
        String out = server.run("join Alex", "op Steve", "join Steve");
        assertFalse(out.contains("[Alex] [PlayTime] New version"), out);
        assertTrue(out.contains("[Steve] [PlayTime] New version available: 1.2.0 (https://modrinth.com/project/play-time)"), out);
    }

    @Test
    void onlyTheNewestVersionForThisMinecraftVersionCounts() throws Exception {
        TestServer server = serverWithUpdateCheck();
        Map<String, String> cases = new LinkedHashMap<>();
        // Each key is a version list and each value is the version expected in the log, or null
        // when nothing should be logged; the map keeps insertion order so the cases run as
        // written.
        cases.put("[{\"version_number\": \"1.1.0\", \"game_versions\": [\"1.20.6\", \"1.21.4\"]}]", "1.1.0");
        // A listing of "1.21" is still expected to count for this server.
        cases.put("[{\"version_number\": \"1.1.0\", \"game_versions\": [\"1.21\"]}]", "1.1.0");
        // 1.3.0 lists neither this server's version nor one that matches it, so the older 1.1.0 is
        // the one expected.
        cases.put("[{\"version_number\": \"1.3.0\", \"game_versions\": [\"1.21.5\", \"1.2\"]},"
                + " {\"version_number\": \"1.1.0\", \"game_versions\": [\"1.21.4\"]}]", "1.1.0");
        // 1.0.0 is the plugin's own version, so nothing is newer and nothing is logged.
        cases.put("[{\"version_number\": \"1.0.0\", \"game_versions\": [\"1.21.4\"]}]", null);
        for (Map.Entry<String, String> versionCase : cases.entrySet()) {
            versionList = versionCase.getKey();
            server.restart();
            String log = server.tick(15);
            // Takes the word after the message, which is the version number, or null when no
            // message was logged.
            String logged = log.contains("New version available: ") ? log.split("New version available: ")[1].split(" ")[0] : null;
            assertEquals(versionCase.getValue(), logged, versionCase.getKey());
        }
        server.editConfig("update-check:\n  enabled: true", "update-check:\n  enabled: false");
        int asked = requests.get();
        server.restart();
        assertFalse(server.tick(15).contains("New version"));
        // An equal count shows the disabled check never reached the endpoint.
        assertEquals(asked, requests.get());
    }
}
