/*
 * Checks the raw tag dump and the expanded runtime tag dump over one pack. pack writes item tags
 * in two namespaces, a tag that refers to another tag, an id that is in no registry, and a tag
 * under itemx, a folder that matches no registry path.
 */
package com.elvitec.registry_dumper_3000;

import static com.elvitec.registry_dumper_3000.Host.read;
import static com.elvitec.registry_dumper_3000.Host.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagDumpTest {
    private static Path pack(Path game) throws Exception {
        Path data = game.resolve("pack/data");
        // minecraft:missing is not an item in Host.REGISTRIES. The expanded logs tag below lists
        // only the two logs.
        write(data.resolve("minecraft/tags/item/logs.json"), "{\"values\": [\"minecraft:oak_log\", \"minecraft:birch_log\", \"minecraft:missing\"]}");
        write(data.resolve("minecraft/tags/item/building/all.json"), "{\"values\": [\"#minecraft:logs\", \"minecraft:stone\"]}");
        // tags/item/variant matches the registry example:item/variant, a longer whole-segment path
        // than item.
        write(data.resolve("example/tags/item/variant/warm.json"), "{\"values\": [\"example:red\"]}");
        // itemx begins with item but is not a whole path segment, so it matches no registry.
        write(data.resolve("minecraft/tags/itemx/odd.json"), "{\"values\": []}");
        return data.getParent();
    }

    @Test
    void rawTagsGoToTheLongestWholeSegmentRegistryPath(@TempDir Path game) throws Exception {
        Host.start(game, Host.config(""), false, true, pack(game));
        Path tags = game.resolve("dump/tags");
        assertTrue(Files.exists(tags.resolve("example/example/item/variant/warm.json")));
        // Raw files keep references such as #minecraft:logs as written.
        assertTrue(read(tags.resolve("minecraft/minecraft/item/building/all.json")).contains("#minecraft:logs"));
        assertTrue(Files.exists(tags.resolve("minecraft/_unknown_tag_type/itemx/odd.json")));
        // 4 files: logs, all, warm and odd; itemx is the one unknown tag type.
        assertTrue(read(tags.resolve("_summary.txt")).contains("# Files written: 4\n# Unknown tag type folder count: 1"));
    }

    @Test
    void expandedTagsListTheRegistryEntriesThroughReferences(@TempDir Path game) throws Exception {
        Path pack = pack(game);
        Host.start(game, Host.config(""), false, true, pack);
        Path item = game.resolve("dump/registry_tags_expanded/minecraft/item");
        List<String> lines = read(item.resolve("minecraft/building/all.txt")).lines().toList();
        // Line index 3 holds the entry count, and the ids start at index 7, after the header
        // lines.
        assertEquals("# Entries: 3", lines.get(3));
        // all expands #minecraft:logs to its two logs, adds stone, and sorts them by id.
        assertEquals(List.of("minecraft:birch_log", "minecraft:oak_log", "minecraft:stone"), lines.subList(7, 10));
        // No tag names the block registry, so it gets no folder.
        assertFalse(Files.exists(game.resolve("dump/registry_tags_expanded/minecraft/block")));

        // The json format writes one .json per tag with the registry id, the entry count and the
        // sorted values.
        Host.start(game, Host.config(", \"tags\": {\"expandedRuntimeTagsFormat\": \"json\"}"), false, true, pack);
        JsonObject logs = JsonParser.parseString(read(item.resolve("minecraft/logs.json"))).getAsJsonObject();
        assertEquals("minecraft:item", logs.get("registry").getAsString());
        assertEquals(2, logs.get("entries").getAsInt());
        assertEquals("[\"minecraft:birch_log\",\"minecraft:oak_log\"]", logs.get("values").toString());
    }
}
