/*
 * Checks how the config file is written and completed. Constructing the mod writes all ten
 * sections. A client start fills in what a partial config lacks and keeps the values it holds. A
 * server start replaces unreadable JSON with the defaults.
 */
package com.elvitec.registry_dumper_3000;

import static com.elvitec.registry_dumper_3000.Host.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndConfigTest {
    private static final List<String> SECTIONS = List.of("general", "triggers", "paths", "registry", "tags",
            "recipes", "resources", "assets", "reports", "performance");

    @TempDir
    static Path firstGame;

    @BeforeAll
    static void constructMod() throws Exception {
        // Runs before the tests so that the mod is constructed with firstGame as its game folder.
        // No events fire, and the config written here is what the first test reads.
        Host.start(firstGame, null, false, false);
    }

    private static JsonObject config(Path game) throws Exception {
        return JsonParser.parseString(read(game.resolve("config/registry_dumper_3000.json"))).getAsJsonObject();
    }

    @Test
    void constructingTheModWritesEverySection() throws Exception {
        JsonObject config = config(firstGame);
        SECTIONS.forEach(section -> assertTrue(config.has(section), section));
        // The default data rule list has 40 entries.
        assertEquals(40, config.getAsJsonObject("resources").getAsJsonArray("dataRules").size());
    }

    @Test
    void clientStartCompletesAPartialConfigAndServerStartReplacesAnUnreadableOne(@TempDir Path game) throws Exception {
        // A partial config: the built-in dump is turned off and assetRules is an empty list.
        Host.start(game, Host.config(", \"registry\": {\"builtInRegistriesEnabled\": false}, \"assets\": {\"assetRules\": []}"), true, false);
        JsonObject completed = config(game);
        SECTIONS.forEach(section -> assertTrue(completed.has(section), section));
        // runOncePerSession keeps the false from Host.config, while runtimeRegistriesEnabled,
        // which was absent, is filled in as true.
        assertFalse(completed.getAsJsonObject("general").get("runOncePerSession").getAsBoolean());
        assertTrue(completed.getAsJsonObject("registry").get("runtimeRegistriesEnabled").getAsBoolean());
        // The empty assetRules list is replaced by the 15 default rules instead of being kept
        // empty.
        assertEquals(15, completed.getAsJsonObject("assets").getAsJsonArray("assetRules").size());
        assertFalse(Files.exists(game.resolve("dump/registry_builtin")));

        // The truncated JSON can't be read, so the whole file is rewritten with defaults.
        // runOncePerSession is back to true, and the built-in dump, enabled again, runs on this
        // server start.
        Host.start(game, "{\"general\": [", false, true);
        assertTrue(config(game).getAsJsonObject("general").get("runOncePerSession").getAsBoolean());
        assertTrue(Files.exists(game.resolve("dump/registry_builtin/minecraft/item/_entries.txt")));
    }
}
