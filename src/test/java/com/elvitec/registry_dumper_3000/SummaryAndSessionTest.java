/*
 * Checks the global summary written after a server start. It also checks that one section failing
 * to write does not stop the sections after it.
 */
package com.elvitec.registry_dumper_3000;

import static com.elvitec.registry_dumper_3000.Host.read;
import static com.elvitec.registry_dumper_3000.Host.write;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SummaryAndSessionTest {
    @Test
    void globalSummaryNamesTheSectionsAndRuntimeRegistries(@TempDir Path game) throws Exception {
        Host.start(game, Host.config(", \"recipes\": {\"rawRecipeJsonsEnabled\": false}"), false, true);
        String summary = read(game.resolve("dump/_summary.txt"));
        // The header gives the mod id and the version that Platform reports.
        assertTrue(summary.startsWith("# Registry Dumper 3000 Global Summary\n# Mod ID: registry_dumper_3000\n# Minecraft: 1.21.1\n"));
        // Each section is listed as a key=value line. Turning off raw recipes sets
        // raw_recipes=false and writes no recipes folder.
        assertTrue(summary.contains("\nraw_tags=true\nexpanded_runtime_tags=true\nraw_recipes=false\n"));
        // The client asset dump is listed as off, as the assets section is off by default.
        assertTrue(summary.contains("\nclient_assets=false\n"));
        // The file ends with a runtime block counting the four registries in Host.REGISTRIES.
        assertTrue(summary.endsWith("[runtime]\nruntime_registry_count=4\n"));
        assertFalse(Files.exists(game.resolve("dump/recipes")));
    }

    @Test
    void aFailingSectionDoesNotStopTheLaterOnes(@TempDir Path game) throws Exception {
        // A plain file sits where the raw tag dump needs its dump/tags folder, so that section
        // fails. The expanded tags, recipes and global summary must still be written.
        write(game.resolve("dump/tags"), "a file where the tag dump's folder goes");
        Host.start(game, Host.config(""), false, true);
        assertTrue(Files.exists(game.resolve("dump/registry_tags_expanded/_summary.txt")));
        assertTrue(Files.exists(game.resolve("dump/recipes/_summary.txt")));
        assertTrue(Files.exists(game.resolve("dump/_summary.txt")));
    }
}
