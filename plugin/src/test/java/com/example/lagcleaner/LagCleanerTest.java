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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs LagCleaner in the stand-in server, loaded from plugin.yml as the server's main loads it. */
class LagCleanerTest {
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    private File data(String name) {
        return new File(dir, "plugins/LagCleaner/" + name);
    }

    /** Writes a file into the plugin's data folder, where it takes the place of the bundled one. */
    private void write(String name, String... lines) throws IOException {
        data(name).getParentFile().mkdirs();
        Files.write(data(name).toPath(), List.of(lines));
    }

    private void start() throws Exception {
        server = new StandInServer(dir, new PrintStream(out, true));
        server.load(getClass().getClassLoader());
    }

    /** Runs console lines and returns what the console printed. */
    private String console(String... lines) {
        out.reset();
        for (String line : lines) {
            server.dispatch(server.getConsoleSender(), line);
        }
        return out.toString();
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
        return Bukkit.getWorlds().get(0).getEntities().stream().map(entity -> entity.getType().name()).sorted()
            .collect(Collectors.joining(" "));
    }

    @Test
    void enablingWritesDefaultFilesAndAnnouncesIt() throws Exception {
        start();
        assertTrue(data("config.yml").isFile());
        assertTrue(data("messages.yml").isFile());
        assertEquals("LagCleaner enabled.\n", out.toString());
    }
}
