/*
 * Tests the /pt command through console lines typed into a TestServer that @BeforeEach starts
 * fresh in a temporary folder. A plain line runs as the console, "as <name>" runs as that player,
 * and "op" gives a player permissions. Each test checks the printed output or data.yml for time
 * tracking, persistence, permissions, leaderboard, reload and tab completion.
 */
package com.galnera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayTimeCommandTest {
    @TempDir
    Path folder;
    TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TestServer(folder);
    }

    @Test
    void timesSurviveARestart() throws Exception {
        // Alex quits before the restart while Steve is still online; the leaderboard afterwards
        // must hold both times from the saved data.
        server.run("join Steve", "join Alex", "pt set Steve 1h30m20s", "pt set Alex 2h", "quit Alex");
        // The enable line shows the plugin really started again.
        assertTrue(server.restart().contains("Enabled PlayTime v1.0.0"));
        String top = server.run("pt top");
        assertTrue(top.contains("#1 Alex - 02:00:00") && top.contains("#2 Steve - 01:30:20"), top);
    }

    @Test
    void joinQuitAndAutosaveCountPlayTime() throws Exception {
        server.run("join Steve");
        // Play time follows real time, not ticks, so the test sleeps a little over one second to
        // let one second accumulate.
        Thread.sleep(1100);
        // Joining alone does not write the player's entry to data.yml.
        assertFalse(Files.readString(server.file("data.yml")).contains("Steve"));
        // 120 seconds of ticks trigger the autosave, but the loop takes almost no real time, so
        // only the one slept second is saved.
        server.tick(120);
        assertTrue(Files.readString(server.file("data.yml")).contains("time-seconds: 1"));
        Thread.sleep(1100);
        server.run("quit Steve");
        // The second sleep adds one more second before Steve quits, so his total is 00:00:02.
        assertTrue(server.run("join Alex", "as Alex pt Steve").contains("Play time of Steve: 00:00:02"));
    }

    @Test
    void aDataFileThatCannotBeWrittenIsLogged() throws Exception {
        server.run("join Steve");
        Files.delete(server.file("data.yml"));
        // A directory in place of data.yml makes saving fail; the autosave is expected to log this
        // rather than throw out of tick.
        Files.createDirectory(server.file("data.yml"));
        assertTrue(server.tick(120).contains("[PlayTime] Could not save data.yml\n"));
    }

    @Test
    void ownTimeIsForPlayersOnly() throws Exception {
        // Steve has no rewards configured, so his own time is followed by the no-rewards line; the
        // bare "pt" comes from the console and is refused.
        String out = server.run("join Steve", "pt set Steve 45m", "as Steve pt", "pt");
        assertTrue(out.contains("[Steve] [PlayTime] Your play time: 00:45:00\n[Steve] [PlayTime] No further rewards."), out);
        assertTrue(out.contains("[console] This command can only be used by players."), out);
    }

    @Test
    void anotherPlayersTimeOnlineOrNot() throws Exception {
        // Alex is offline but his saved time is still shown; Nobody never joined and is refused.
        String out = server.run("join Steve", "join Alex", "pt set Alex 2h", "quit Alex", "as Steve pt Alex", "as Steve pt Nobody");
        assertTrue(out.contains("[Steve] [PlayTime] Play time of Alex: 02:00:00"), out);
        assertTrue(out.contains("[Steve] [PlayTime] That player has never played here."), out);
    }

    @Test
    void leaderboardShowsOwnRankOutsideTheTop() throws Exception {
        server.run("join Steve", "join Alex", "pt set Steve 1h", "pt set Alex 2h");
        // With a leaderboard size of 1, Steve at rank 2 falls outside the top; "pt reload" applies
        // the edited value.
        server.editConfig("leaderboard-size: 10", "leaderboard-size: 1");
        server.run("pt reload");
        String out = server.run("as Steve pt leaderboard");
        assertTrue(out.contains("Top 1 play times:\n[Steve] [PlayTime] #1 Alex - 02:00:00\n[Steve] [PlayTime] You are #2 with 01:00:00"), out);
        // Alex is in the top 1 himself, so no extra "You are" line is shown.
        assertFalse(server.run("as Alex pt top").contains("You are"));
    }

    @Test
    void setReadsEachTimeFormatAndRefusesBadInput() throws Exception {
        server.run("join Steve", "join Alex", "op Alex");
        // Expected parses: 2d is 48 hours, a bare 90 is seconds (00:01:30), and 1:2:3 is
        // hours:minutes:seconds; each case is checked on its own, so Map.of's unspecified order
        // does not matter.
        Map<String, String> times = Map.of("1h30m20s", "01:30:20", "2d", "48:00:00", "45m", "00:45:00", "90", "00:01:30",
                "1:2:3", "01:02:03");
        for (Map.Entry<String, String> time : times.entrySet()) {
            assertTrue(server.run("as Alex pt set Steve " + time.getKey())
                    .contains("[Alex] [PlayTime] Play time of Steve set to " + time.getValue() + "."), time.getKey());
        }
        assertTrue(server.run("as Alex pt set Steve soon").contains("Invalid time."));
        // Leaving out the time gives the usage line instead of an error.
        assertTrue(server.run("as Alex pt set Steve").contains("[Alex] /playtime set <player> <time (e.g. 1h30m20s)>"));
        assertTrue(server.run("as Alex pt set Nobody 2h").contains("That player has never played here."));
        // Steve was never made operator, so setting another player's time is refused.
        assertTrue(server.run("as Steve pt set Alex 2h").contains("[Steve] [PlayTime] You do not have permission to do that."));
    }

    @Test
    void resetClearsTheTimeOnlineAndSetStaysExactOffline() throws Exception {
        // Alex's time is set while he is offline, and Steve stays online during the sleep, so
        // Steve has counted time before the reset.
        server.run("join Alex", "quit Alex", "join Steve", "pt set Alex 2h");
        Thread.sleep(1100);
        String out = server.run("pt reset Steve", "as Steve pt", "as Steve pt Alex");
        assertTrue(out.contains("[console] [PlayTime] Play time and rewards of Steve reset."), out);
        // The reset clears the time Steve gathered during the current session as well, giving
        // exactly zero.
        assertTrue(out.contains("Your play time: 00:00:00"), out);
        // Alex was offline throughout, so his time stays exactly 2h.
        assertTrue(out.contains("Play time of Alex: 02:00:00"), out);
    }

    @Test
    void reloadAppliesEditedMessagesAndTimeFormat() throws Exception {
        server.run("join Steve", "pt set Steve 1h");
        // The replacement text also drops the &f colour code.
        server.editConfig("Your play time: &f%time%", "Played: %time%");
        server.editConfig("time-format: \"HH:MM:SS\"", "time-format: \"HHh MMm\"");
        // The config is already edited, but Steve lacks the permission, so nothing is reloaded
        // yet.
        assertTrue(server.run("as Steve pt reload").contains("You do not have permission"));
        assertTrue(server.run("pt reload").contains("[console] [PlayTime] Configuration reloaded."));
        // 1h in the new "HHh MMm" format reads 01h 00m.
        assertTrue(server.run("as Steve pt").contains("[Steve] [PlayTime] Played: 01h 00m"));
    }

    @Test
    void tabCompletesByPermission() throws Exception {
        // Adding a reward opens its editor inventory, which "close Alex" closes so that the reward
        // is kept and can be completed.
        server.run("join Steve", "join Alex", "op Alex", "as Alex pt reward add daily 1h", "close Alex");
        // Alex, an operator, is offered reload, reset and reward; Steve is offered only reward, so
        // the other subcommands depend on permission.
        assertTrue(server.run("tab Alex pt re").contains("[Alex tab] reload, reset, reward\n"));
        assertTrue(server.run("tab Steve pt re").contains("[Steve tab] reward\n"));
        assertTrue(server.run("tab Alex pt set S").contains("[Alex tab] Steve\n"));
        // After a player name and a space, an example time is suggested.
        assertTrue(server.run("tab Alex pt set Steve ").contains("[Alex tab] 1h30m20s\n"));
        assertTrue(server.run("tab Alex pt reward edit ").contains("[Alex tab] daily\n"));
    }
}
