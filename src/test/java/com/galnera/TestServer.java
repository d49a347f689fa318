package com.galnera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;

import standin.StandInServer;

// The stand-in server in-process on a test's folder, with PlayTime loaded from the build's classes as from a jar.
final class TestServer {
    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    // Starts with the shipped config.yml, the update check switched off unless a test switches it on.
    TestServer(Path folder) throws Exception {
        this.folder = folder;
        // The plugin folder must exist before config.yml is written into it.
        Files.createDirectories(file("").toAbsolutePath());
        // Tests run against the config.yml shipped in the plugin's resources; the replace must
        // match its exact text.
        try (InputStream config = GalneRa.class.getResourceAsStream("/config.yml")) {
            Files.writeString(file("config.yml"), new String(config.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("update-check:\n  enabled: true", "update-check:\n  enabled: false"));
        }
        start();
    }

    private void start() throws Exception {
        // Autoflush sends every server line straight into the buffer that run and tick return.
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // The build's classes folder is loaded as the plugin.
        server.start(GalneRa.class.getProtectionDomain().getCodeSource().getLocation());
        // Waits for async tasks started on enable so their output and files are in place before
        // the test goes on.
        Bukkit.getScheduler().awaitAsyncTasks();
    }

    // Types each line on the console; returns what the server printed meanwhile.
    String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    String tick(int seconds) {
        output.reset();
        // 20 ticks make one second.
        for (int tick = 0; tick < 20 * seconds; tick++) {
            server.tick();
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    String restart() throws Exception {
        // Stopping through the console lets the plugin save on disable; only the output of the new
        // start is returned.
        run("stop");
        output.reset();
        start();
        return output.toString(StandardCharsets.UTF_8);
    }

    Path file(String name) {
        return folder.resolve("plugins/PlayTime").resolve(name);
    }

    void write(String name, String text) throws IOException {
        Files.writeString(file(name), text);
    }

    /**
     * String.replace leaves the file unchanged when from is not found, so a mismatch fails
     * silently.
     */
    void editConfig(String from, String to) throws IOException {
        write("config.yml", Files.readString(file("config.yml")).replace(from, to));
    }
}
