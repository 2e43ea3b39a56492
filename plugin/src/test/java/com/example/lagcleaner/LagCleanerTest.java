/*
 * Drives the plugin through a StandInServer over a fresh temporary folder and judges it only by
 * printed text and the entities left behind. A test may write config.yml or messages.yml first,
 * then start loads and enables the plugin. Console lines, plain-sender lines and ticks follow, and
 * each returns only what it printed because run and ticks reset the shared buffer. start must come
 * before those calls, since they use server.
 */
package com.example.lagcleaner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs LagCleaner in the stand-in server, loaded from plugin.yml as the server's main loads it. */
class LagCleanerTest {
    /**
     * JUnit gives each test its own empty folder, so files saved by one test never reach another.
     */
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    private File data(String name) {
        // Matches the plugins/<name> folder that StandInServer.load gives the plugin, so this
        // holds only while plugin.yml names it LagCleaner.
        return new File(dir, "plugins/LagCleaner/" + name);
    }

    /** Writes a file that takes the place of the bundled one. */
    private void write(String name, String... lines) throws IOException {
        // Creates the data folder so a file can be written before start, when nothing exists there
        // yet.
        data(name).getParentFile().mkdirs();
        Files.write(data(name).toPath(), List.of(lines));
    }

    private void start() throws Exception {
        // Each start builds a new server over the same folder, so files saved before a stop are
        // read again, as the toggle test needs.
        server = new StandInServer(dir, new PrintStream(out, true));
        // The test's own loader finds plugin.yml and the plugin's main class on the test
        // classpath.
        server.load(getClass().getClassLoader());
    }

    /** Disables the plugin, as a server does when it stops. */
    @AfterEach
    void stop() {
        console("stop");
    }

    /** Runs lines for a sender and returns what the console and plain senders were sent. */
    private String run(CommandSender sender, String... lines) {
        out.reset();
        for (String line : lines) {
            server.dispatch(sender, line);
        }
        return out.toString();
    }

    private String console(String... lines) {
        return run(server.getConsoleSender(), lines);
    }

    /** Runs ticks, 20 to a second, and returns what the console printed. */
    private String ticks(int count) {
        out.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return out.toString();
    }

    /** The types of the entities left in the world, sorted. */
    private String world() {
        // Only the first world is read, and sorting makes the result independent of summon order:
        // a wither, cow and creeper in any order give COW CREEPER WITHER.
        return Bukkit.getWorlds().get(0).getEntities().stream().map(entity -> entity.getType().name()).sorted()
            .collect(Collectors.joining(" "));
    }

    @Test
    void enablingWritesDefaultFilesAndStoppingAnnouncesTheDisable() throws Exception {
        start();
        assertTrue(data("config.yml").isFile());
        assertTrue(data("messages.yml").isFile());
        assertEquals("LagCleaner enabled.\n", out.toString());
        assertEquals("LagCleaner disabled.\n", console("stop"));
    }

    @Test
    void lagclearRemovesItemsAndMonstersButNotExcludedOrOtherEntities() throws Exception {
        // The test expects exclusions to match names in any case and an unknown name to be passed
        // over: of two zombies, a wither and a creeper only the zombies go, the three items go
        // too, and the cow, which StandInServer does not make a Monster, stays.
        write("config.yml", "clear-options: {dropped-items: true, monsters: true}",
            "excluded-monsters: [NO_SUCH_TYPE, wither, Creeper]");
        start();
        console("summon ZOMBIE 2", "summon ITEM 3", "summon COW", "summon WITHER", "summon CREEPER");
        String report = console("lagclear");
        assertTrue(report.startsWith("Cleanup report:\n"), report);
        assertTrue(report.contains("- Removed 3 items\n") && report.contains("- Removed 2 monsters\n"), report);
        // Three lines: the header and the two removal lines, so no other line is expected.
        assertEquals(3, report.lines().count());
        assertEquals("COW CREEPER WITHER", world());
        assertEquals("Cleanup report:\nNothing to clean up.\n", console("lagclear"));
    }

    @Test
    void reloadAppliesChangedFilesAndStartsOrStopsTheCountdown() throws Exception {
        start();
        write("config.yml", "auto-clean: {enabled: true, interval: 1}", "clear-options: {dropped-items: false, monsters: true}");
        write("messages.yml", "config: {reloaded: Reloaded}", "cleanup: {auto-complete: 'Removed <total>'}");
        assertEquals("Reloaded\n", console("lagclear reload"));
        console("summon ITEM", "summon ZOMBIE");
        assertEquals("Removed 1\n", ticks(40));
        assertEquals("ITEM", world());
        // auto-clean is left out and this config has no bundled defaults behind it, so after the
        // reload no countdown is expected, and none is seen in five seconds.
        write("config.yml", "clear-options: {monsters: true}");
        console("lagclear reload", "summon ZOMBIE");
        assertEquals("", ticks(100));
        assertEquals("ITEM ZOMBIE", world());
    }

    @Test
    void toggleFlipsAutoCleanAndKeepsItOverARestart() throws Exception {
        write("config.yml", "auto-clean: {enabled: false, interval: 1}", "clear-options: {monsters: true}");
        start();
        assertEquals("Auto-clean enabled.\n", console("lagclear toggle"));
        console("stop");
        // Auto-clean was off in the written file, so the zombie cleared within two seconds after
        // this restart shows the toggle was saved to config.yml.
        start();
        console("summon ZOMBIE");
        ticks(40);
        assertEquals("", world());
        assertEquals("Auto-clean disabled.\n", console("lagclear toggle"));
        console("summon ZOMBIE");
        ticks(100);
        assertEquals("ZOMBIE", world());
    }

    @Test
    void permissionsAreCheckedPerSubCommandAndOtherArgumentsGetHelp() throws Exception {
        start();
        assertEquals("You may not use this command.\n", run(new Sender(), "lagclear"));
        Sender user = new Sender("lagcleaner.use");
        String config = Files.readString(data("config.yml").toPath());
        assertEquals("You may not reload LagCleaner.\n", run(user, "lagclear reload"));
        assertEquals("You may not toggle auto-clean.\n", run(user, "lagclear toggle"));
        assertEquals("You may not schedule a cleanup.\n", run(user, "lagclear now"));
        // The refused toggle left config.yml unchanged, and the refused now prints nothing on the
        // next tick.
        assertEquals(config, Files.readString(data("config.yml").toPath()));
        assertEquals("", ticks(1));
        String help = run(user, "lagclear what");
        assertTrue(help.startsWith("LagCleaner commands:\n"), help);
        // A header and four command lines; an extra word after now gets the same help rather than
        // a cleanup.
        assertEquals(5, help.lines().count());
        assertEquals(help, run(user, "lagclear now please"));
    }

    @Test
    void autoCleanWarnsThenCleansEveryInterval() throws Exception {
        // Interval 3 with warnings at 3 and 1: the first 60 ticks print both warnings, the next 20
        // remove one zombie and two items while the cow stays, and the cycle then repeats.
        write("config.yml", "auto-clean: {enabled: true, interval: 3}", "clear-options: {dropped-items: true, monsters: true}",
            "warnings: {enabled: true, times: [3, 1]}");
        // countdown-1 replaces countdown when one second is left, so the second warning reads One
        // rather than 1 left.
        write("messages.yml", "warning: {countdown: '<seconds> left', countdown-1: One}",
            "cleanup: {auto-complete: 'Removed <total>'}");
        start();
        console("summon ZOMBIE", "summon ITEM 2", "summon COW");
        assertEquals("3 left\nOne\n", ticks(60));
        assertEquals("COW ITEM ITEM ZOMBIE", world());
        assertEquals("Removed 3\n", ticks(20));
        assertEquals("COW", world());
        assertEquals("3 left\nOne\n", ticks(60));
        write("config.yml", "auto-clean: {enabled: true, interval: 3}", "clear-options: {dropped-items: true}",
            "warnings: {enabled: false, times: [2, 1]}");
        console("lagclear reload", "summon ITEM");
        assertEquals("Removed 1\n", ticks(80));
    }

    @Test
    void nowCountsDownFromTheLargestWarningThenCleansOnce() throws Exception {
        // Auto-clean is off and the warning times are out of order; the countdown is expected to
        // start from the largest, 3.
        write("config.yml", "auto-clean: {enabled: false, interval: 100}", "clear-options: {dropped-items: true}",
            "warnings: {enabled: true, times: [1, 3]}");
        write("messages.yml", "warning: {countdown: '<seconds> left'}",
            "cleanup: {immediate-scheduled: Scheduled, immediate-complete: Done, auto-complete: 'Removed <total>'}");
        start();
        assertEquals("Scheduled\n", console("summon ITEM", "lagclear now"));
        assertEquals("3 left\n1 left\nDone\n", ticks(61));
        assertEquals("", ticks(100));
        console("lagclear toggle", "summon ITEM", "lagclear now");
        // With auto-clean switched on, the scheduled cleanup also prints the auto-complete line
        // before Done.
        assertEquals("3 left\n1 left\nRemoved 1\nDone\n", ticks(61));
        // An empty warning list and no auto-clean keys: nothing happens for 600 ticks, the item
        // still stands, and Done comes on tick 601.
        write("config.yml", "clear-options: {dropped-items: true}", "warnings: {enabled: true, times: []}");
        console("lagclear reload", "summon ITEM", "lagclear now");
        assertEquals("", ticks(600));
        assertEquals("ITEM", world());
        assertEquals("Done\n", ticks(1));
    }

    /** A plain sender, not the console, that holds only the given permissions. */
    private class Sender implements CommandSender {
        private final List<String> permissions;

        Sender(String... permissions) {
            this.permissions = List.of(permissions);
        }

        @Override
        public void sendMessage(String message) {
            // Drops each § with the character after it, as the console does, so colour codes never
            // reach the compared text.
            out.writeBytes((message.replaceAll("§.", "") + "\n").getBytes());
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String getName() {
            return "player";
        }
    }
}
