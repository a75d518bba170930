/*
 * Checks the server-side raw data dump, which copies files under data/<namespace>/ by configurable
 * rules, and the catch-all for top-level folders that no rule dumps. RULES replaces the rule list
 * with one enabled loot rule and one disabled rule; the loot rule asks for per-pack stack files.
 * packs builds two packs whose loot tables clash, so pack order shows in the output. Each test
 * fires only the server start event.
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

class DataResourceDumpTest {
    /**
     * The prefix is written with slashes on both ends, yet the summary below reports it as plain
     * loot_tables. The disabled rule gives no extensions.
     */
    private static final String RULES = ", \"resources\": {\"dataRules\": ["
            + "{\"name\": \"Loot\", \"sourcePrefix\": \"/loot_tables/\", \"outputFolder\": \"loot\", \"extensions\": [\"json\"], \"dumpResourceStacks\": true},"
            + "{\"name\": \"Off\", \"enabled\": false, \"sourcePrefix\": \"predicates\", \"outputFolder\": \"preds\"}]}";

    /** Two packs that both hold the same loot table. */
    private static Path[] packs(Path game) throws Exception {
        Path first = game.resolve("first/data/minecraft");
        Path second = game.resolve("second/data/minecraft");
        // Both packs hold the same id. listResources keeps the later pack's copy, and
        // listResourceStacks keeps both copies, first pack first.
        write(first.resolve("loot_tables/blocks/stone.json"), "{\"pack\": 1}");
        write(second.resolve("loot_tables/blocks/stone.json"), "{\"pack\": 2}");
        // Files that no enabled rule claims. The unknown-top-level test expects predicates, a.json
        // and run.mcfunction to be copied, and b.txt and tags to be left out.
        write(first.resolve("predicates/p.json"), "{}");
        write(first.resolve("tags/item/logs.json"), "{\"values\": []}");
        write(first.resolve("custom/a.json"), "{}");
        write(first.resolve("custom/b.txt"), "b");
        write(first.resolve("custom/run.mcfunction"), "say hi");
        return new Path[] {game.resolve("first"), game.resolve("second")};
    }

    @Test
    void enabledRulesDumpTheLastPackAndOneStackFilePerPack(@TempDir Path game) throws Exception {
        Path[] packs = packs(game);
        Host.start(game, Host.config(RULES), false, true, packs);
        Path loot = game.resolve("dump/data_raw/loot");
        // Only the second pack's copy is written, as listResources takes the last entry of each
        // stack. Without the performance flag, no stack files appear.
        assertEquals("{\"pack\": 2}", read(loot.resolve("minecraft/blocks/stone.json")));
        assertFalse(Files.exists(loot.resolve("minecraft/blocks/stone__stack_0.json")));
        // A disabled rule writes no folder at all.
        assertFalse(Files.exists(game.resolve("dump/data_raw/preds")));
        // The clashing loot table counts as 1 file, not once per pack.
        assertTrue(read(loot.resolve("_summary.txt")).contains("# Rule name: Loot\n# Side: data/server\n# Source prefix: loot_tables\n# Files written: 1\n"));
        // Only enabled rules are run: 1 of the 2 in RULES.
        assertTrue(read(game.resolve("dump/data_raw/_summary.txt")).contains("# Rules run: 1\n# Files written: 1"));

        // tryListResourceStacksWhenAvailable adds <name>__stack_<index> files beside the merged
        // one, with index 0 for the first pack.
        Host.start(game, Host.config(RULES + ", \"performance\": {\"tryListResourceStacksWhenAvailable\": true}"), false, true, packs);
        assertEquals("{\"pack\": 1}", read(loot.resolve("minecraft/blocks/stone__stack_0.json")));
        assertEquals("{\"pack\": 2}", read(loot.resolve("minecraft/blocks/stone__stack_1.json")));
        // One id held by two packs gives two stack files.
        assertTrue(read(loot.resolve("_summary.txt")).contains("# Stack files written (optional): 2"));
    }

    @Test
    void defaultRulesReadTheSingularFolders(@TempDir Path game) throws Exception {
        // The default rules read the singular loot_table folder but write under the plural
        // loot_tables output folder. A folder that a default rule dumps stays out of the unknown
        // copy.
        write(game.resolve("pack/data/minecraft/loot_table/blocks/stone.json"), "{}");
        Host.start(game, Host.config(""), false, true, game.resolve("pack"));
        assertTrue(Files.exists(game.resolve("dump/data_raw/loot_tables/minecraft/blocks/stone.json")));
        assertFalse(Files.exists(game.resolve("dump/data_raw/_unknown_top_level/minecraft/loot_table")));
    }

    @Test
    void unknownTopLevelDataSkipsDumpedFoldersAndOtherExtensions(@TempDir Path game) throws Exception {
        Host.start(game, Host.config(RULES), false, true, packs(game));
        Path unknown = game.resolve("dump/data_raw/_unknown_top_level/minecraft");
        assertTrue(Files.exists(unknown.resolve("custom/a.json")));
        assertEquals("say hi", read(unknown.resolve("custom/run.mcfunction")));
        assertFalse(Files.exists(unknown.resolve("custom/b.txt")));
        // predicates lands in the catch-all because its only rule is disabled. loot_tables, dumped
        // by an enabled rule, and tags stay out.
        assertTrue(Files.exists(unknown.resolve("predicates/p.json")));
        assertFalse(Files.exists(unknown.resolve("loot_tables")));
        assertFalse(Files.exists(unknown.resolve("tags")));
    }
}
