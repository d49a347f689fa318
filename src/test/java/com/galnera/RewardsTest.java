/*
 * Tests rewards: they are created and edited through an inventory editor, written to rewards.yml,
 * claimed once a player's time reaches them, remembered in data.yml and announced on the action
 * bar. restartWithRewards writes rewards.yml by hand and restarts so the plugin loads it. Test
 * commands such as put, close and inv place items in, close and list a player's open or own
 * inventory.
 */
package com.galnera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardsTest {
    @TempDir
    Path folder;
    TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TestServer(folder);
    }

    private String restartWithRewards(String rewards) throws Exception {
        // Callers indent each reward under the rewards key, as the two-space text blocks below do.
        server.write("rewards.yml", "rewards:\n" + rewards);
        return server.restart();
    }

    @Test
    void editorItemsBecomeTheRewardAndSurviveARestart() throws Exception {
        // Items put into the 54-slot editor become the reward when the editor is closed.
        String out = server.run("join Steve", "op Steve", "as Steve pt reward add daily 1h", "put Steve DIAMOND 5", "close Steve");
        assertTrue(out.contains("[Steve opened] PlayTime Reward: daily (54 slots)"), out);
        assertTrue(out.contains("[Steve] [PlayTime] Editing reward daily: put its items in and close the inventory."), out);
        server.restart();
        // After the restart, 2h is past the 1h reward, so the claim gives the five diamonds saved
        // from the editor.
        assertTrue(server.run("join Steve", "pt set Steve 2h", "as Steve pt reward claim", "inv Steve")
                .contains("[Steve inventory] 5 x DIAMOND\n"));
    }

    @Test
    void aRewardsFileThatCannotBeWrittenFailsTheCommand() throws Exception {
        Files.delete(server.file("rewards.yml"));
        // A directory in place of rewards.yml makes the save fail; unlike the data.yml autosave,
        // the error is expected to leave run as an UncheckedIOException.
        Files.createDirectory(server.file("rewards.yml"));
        server.run("join Steve", "op Steve");
        assertThrows(UncheckedIOException.class, () -> server.run("as Steve pt reward add daily 1h"));
    }

    @Test
    void editOpensTheRewardsItems() throws Exception {
        server.run("join Steve", "op Steve", "as Steve pt reward add daily 1h", "put Steve DIAMOND 5", "close Steve");
        // An unknown name is refused; editing daily reopens it with its diamonds, so the emeralds
        // are added next to them.
        assertTrue(server.run("as Steve pt reward edit weekly").contains("[Steve] [PlayTime] No reward with that name."));
        server.run("as Steve pt reward edit daily", "put Steve EMERALD 2", "close Steve");
        assertTrue(server.run("pt set Steve 2h", "as Steve pt reward claim", "inv Steve")
                .contains("[Steve inventory] 5 x DIAMOND, 2 x EMERALD\n"));
    }

    @Test
    void listIsOrderedByTime() throws Exception {
        String out = server.run("join Steve", "op Steve", "as Steve pt reward add weekly 7d", "close Steve",
                "as Steve pt reward add daily 1h", "close Steve", "as Steve pt reward list");
        // weekly was added first, yet daily (1h) is listed before weekly (7d = 168h), so the list
        // is sorted by time.
        assertTrue(out.endsWith("Rewards:\n[Steve] [PlayTime] daily - 01:00:00\n[Steve] [PlayTime] weekly - 168:00:00\n"), out);
        assertTrue(server.run("join Alex", "as Alex pt reward list").contains("[Alex] [PlayTime] You do not have permission"));
    }

    @Test
    void claimGivesItemsDropsWhatDoesNotFitRunsCommandsAndIsRemembered() throws Exception {
        restartWithRewards("""
                  daily:
                    time-seconds: 3600
                    commands: ["give %player% diamond 1", "say %player% has played %time%"]
                    items:
                    - {type: VANILLA, id: diamond, amount: 2310}
                """);
        String out = server.run("join Steve", "pt set Steve 2h", "as Steve pt reward claim");
        // 2310 diamonds are given; 2304 of them make 36 full stacks of 64, and the 6 left over are
        // dropped at the player's spot.
        assertTrue(out.contains("[world] dropped 6 x DIAMOND at 0.0, 64.0, 0.0"), out);
        // %player% and %time% are filled in before each command runs; the test server knows
        // neither command, and its unknown-command replies show that both were sent.
        assertTrue(out.contains("Unknown command: give Steve diamond 1\nUnknown command: say Steve has played 02:00:00"), out);
        assertTrue(out.contains("[Steve] [PlayTime] You claimed the reward daily!"), out);
        assertTrue(server.run("as Steve pt reward claim").contains("You have no rewards to claim."));
        server.restart();
        // The claimed name is saved in data.yml, so after the restart a second claim still finds
        // nothing.
        assertTrue(Files.readString(server.file("data.yml")).contains("claimed-rewards:\n    - daily"));
        assertTrue(server.run("join Steve", "as Steve pt reward claim").contains("You have no rewards to claim."));
    }

    @Test
    void onlyReachedRewardsCountAndNoneWhileRewardsAreOff() throws Exception {
        restartWithRewards("""
                  first: {time-seconds: 3600, message: "&aFirst reward!"}
                  second: {time-seconds: 10800}
                """);
        String out = server.run("join Steve", "pt set Steve 2h", "as Steve pt", "as Steve pt reward claim", "as Steve pt");
        // At 2h only first (1h) is reached; its message is shown with the & colour code removed.
        assertTrue(out.contains("You have a reward to claim: /pt reward claim\n[Steve] First reward!\n"), out);
        // second needs 3h (10800 s), so 3h minus 2h gives 01:00:00 to go.
        assertTrue(out.endsWith("[Steve] [PlayTime] Next reward: second in 01:00:00\n"), out);
        server.run("pt set Steve 4h");
        // With rewards switched off, even 4h (enough for both rewards) gives neither reward lines
        // nor action bar reminders.
        server.editConfig("rewards:\n  enabled: true", "rewards:\n  enabled: false");
        server.run("pt reload");
        assertTrue(server.run("as Steve pt").contains("No further rewards."));
        assertFalse(server.tick(180).contains("action bar"));
        assertFalse(server.run("quit Steve", "join Steve").contains("action bar"));
    }

    @Test
    void actionBarRemindsOnJoinAndOnTheTimer() throws Exception {
        restartWithRewards("  daily: {time-seconds: 3600}\n");
        // Setting the time does not remind at once; the reminder waits for the timer or a join.
        assertFalse(server.run("join Steve", "pt set Steve 2h").contains("action bar"));
        String reminder = "[Steve action bar] [PlayTime] Reward daily is ready: /pt reward claim";
        // The timer runs every 180 seconds (3600 ticks), so 179 seconds pass silently and the next
        // second brings the reminder.
        assertFalse(server.tick(179).contains(reminder));
        assertTrue(server.tick(1).contains(reminder));
        assertTrue(server.run("quit Steve", "join Steve").contains(reminder));
    }

    @Test
    void handWrittenItemsAreBuiltByTheirType() throws Exception {
        restartWithRewards("""
                  kit:
                    time-seconds: 60
                    items:
                    - {type: VANILLA, id: diamond_sword, name: "&bHero", lore: ["&7Old"], enchantments: ["sharpness:5", "unknown:2"]}
                    - {type: VANILLA, id: potion, potion: {type: speed, extended: true, upgraded: false}}
                    - {type: VANILLA, id: no_such_item}
                    - {type: MMOITEMS, id: blade}
                    - {type: ITEMADDER, id: "shop:ruby", amount: 3}
                    - {type: ORAXEN, id: amethyst_blade}
                """);
        assertTrue(server.run("join Steve", "pt set Steve 2h", "as Steve pt reward claim", "inv Steve").contains(
                "[Steve inventory] 1 x DIAMOND_SWORD {name=Hero, lore=[Old], enchantments={SHARPNESS=5}}, "
                        + "1 x POTION {potion={type=SPEED, extended=true, upgraded=false}}, "
                        + "3 x PAPER {name=shop:ruby}, 1 x PAPER {name=amethyst_blade}\n"));
    }
}
