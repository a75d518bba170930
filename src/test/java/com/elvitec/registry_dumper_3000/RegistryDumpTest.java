/*
 * Checks the registry dumps against Host.REGISTRIES. A client start writes the built-in
 * registries; a server start writes the runtime ones, which add the dynamic registries. Each
 * registry gets a folder of its namespace and path holding one _entries file, as text by default
 * or as JSON when configured.
 */
package com.elvitec.registry_dumper_3000;

import static com.elvitec.registry_dumper_3000.Host.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryDumpTest {
    @Test
    void builtInRegistriesAsTextAndJson(@TempDir Path game) throws Exception {
        Host.start(game, Host.config(""), true, false);
        Path item = game.resolve("dump/registry_builtin/minecraft/item");
        String text = read(item.resolve("_entries.txt"));
        assertTrue(text.contains("# Entries: 3"));
        // Rows are sorted by id, not by raw id: birch_log (raw id 2) comes before oak_log (raw id
        // 1). class= gives the class name of the entry value.
        assertTrue(text.contains("\nminecraft:birch_log raw_id=2 class=standin.Launcher$Entry\nminecraft:oak_log raw_id=1"));
        // Dynamic registries such as worldgen/biome stay out of the built-in dump.
        assertFalse(Files.exists(game.resolve("dump/registry_builtin/minecraft/worldgen")));

        Host.start(game, Host.config(", \"registry\": {\"builtInRegistryDumpFormat\": \"JSON\", \"includeEntryClassNames\": false}"), true, false);
        JsonArray rows = JsonParser.parseString(read(item.resolve("_entries.json"))).getAsJsonArray();
        assertEquals(3, rows.size());
        // Index 2 is stone, which is last in id order even though its raw id is 0, as it was
        // registered first.
        JsonObject stone = rows.get(2).getAsJsonObject();
        assertEquals("minecraft:stone", stone.get("id").getAsString());
        assertEquals("stone", stone.get("path").getAsString());
        assertEquals(0, stone.get("raw_id").getAsInt());
        // With includeEntryClassNames false, rows carry no class key.
        assertFalse(stone.has("class"));
    }

    @Test
    void runtimeRegistriesHoldTheDynamicOnesBesideTheBuiltIn(@TempDir Path game) throws Exception {
        Host.start(game, Host.config(""), false, true);
        Path root = game.resolve("dump/registry_runtime");
        assertTrue(read(root.resolve("minecraft/worldgen/biome/_entries.txt")).contains("\nminecraft:forest raw_id=1 class="));
        assertTrue(read(root.resolve("example/item/variant/_entries.txt")).contains("\nexample:red raw_id=0"));
        assertTrue(Files.exists(root.resolve("minecraft/block/_entries.txt")));
        // 4 registries (item, block, biome, variant) and 7 entries: 3 + 1 + 2 + 1.
        assertTrue(read(root.resolve("_summary.txt")).contains("# Registries written: 4\n# Total entries written (sum): 7"));
    }
}
