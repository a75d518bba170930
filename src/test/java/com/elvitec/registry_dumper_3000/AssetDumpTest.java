/*
 * Checks that the client asset dump writes only when the assets section enables it. It starts the
 * client three times in one game folder, each time with a larger config. The single pack's
 * assets/minecraft tree holds a lang file, a texture meta file and two files in a folder that no
 * asset rule names.
 */
package com.elvitec.registry_dumper_3000;

import static com.elvitec.registry_dumper_3000.Host.read;
import static com.elvitec.registry_dumper_3000.Host.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetDumpTest {
    @Test
    void assetsAreDumpedOnlyWhenEnabled(@TempDir Path game) throws Exception {
        Path assets = game.resolve("pack/assets/minecraft");
        write(assets.resolve("lang/en_us.json"), "{\"block.minecraft.stone\": \"Stone\"}");
        write(assets.resolve("textures/block/stone.png.mcmeta"), "{}");
        write(assets.resolve("custom/thing.json"), "{}");
        write(assets.resolve("custom/notes.txt"), "x");
        Path pack = game.resolve("pack");

        // With no assets section, the client start still writes the built-in registry dump, so the
        // start did run, but it writes no assets_raw folder.
        Host.start(game, Host.config(""), true, false, pack);
        assertTrue(Files.exists(game.resolve("dump/registry_builtin")));
        assertFalse(Files.exists(game.resolve("dump/assets_raw")));

        Host.start(game, Host.config(", \"assets\": {\"enabled\": true}"), true, false, pack);
        Path out = game.resolve("dump/assets_raw");
        // Output goes under category, then namespace, then the rest of the path. So
        // lang/en_us.json of the minecraft namespace lands at lang/minecraft/en_us.json with its
        // text unchanged, and .mcmeta textures go under textures_meta.
        assertEquals("{\"block.minecraft.stone\": \"Stone\"}", read(out.resolve("lang/minecraft/en_us.json")));
        assertTrue(Files.exists(out.resolve("textures_meta/minecraft/block/stone.png.mcmeta")));
        assertFalse(Files.exists(out.resolve("_unknown_top_level")));

        // Nothing clears the output between starts, so files from the second run are still there.
        // The unknown folder gets custom/thing.json but not notes.txt, and it gets no lang, which
        // a rule already dumps.
        Host.start(game, Host.config(", \"assets\": {\"enabled\": true, \"dumpUnknownTopLevelAssetFolders\": true}"), true, false, pack);
        assertTrue(Files.exists(out.resolve("_unknown_top_level/minecraft/custom/thing.json")));
        assertFalse(Files.exists(out.resolve("_unknown_top_level/minecraft/custom/notes.txt")));
        assertFalse(Files.exists(out.resolve("_unknown_top_level/minecraft/lang")));
        // The 15 rules are the default assetRules. The 3 files are the lang file, the mcmeta file
        // and the one unknown json.
        assertTrue(read(out.resolve("_summary.txt")).contains("# Rules run: 15\n# Files written (including unknown top-level if enabled): 3"));
    }
}
