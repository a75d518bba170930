/*
 * Checks that raw recipe files are sorted into folders by their type field. A valid type id splits
 * into namespace and path folders. A missing or unparsable type goes to _unknown_recipe_type, and
 * text that is not JSON goes to _invalid_json, copied as it is.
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

class RecipeDumpTest {
    @Test
    void recipesAreRoutedByTheirType(@TempDir Path game) throws Exception {
        Path recipes = game.resolve("pack/data/minecraft/recipe");
        write(recipes.resolve("stick.json"), "{\"type\": \"minecraft:crafting_shaped\"}");
        // Type example:kiln/fast gives folders example/kiln/fast, with the file's own path
        // mod/smelt.json below them.
        write(recipes.resolve("mod/smelt.json"), "{\"type\": \"example:kiln/fast\"}");
        write(recipes.resolve("no_type.json"), "{\"result\": \"minecraft:stick\"}");
        // The spaces and capitals make the id unparsable, so the file is treated like one with no
        // type.
        write(recipes.resolve("bad_type.json"), "{\"type\": \"Not An Id\"}");
        write(recipes.resolve("broken.json"), "{\"type\": ");
        Host.start(game, Host.config(""), false, true, game.resolve("pack"));

        Path out = game.resolve("dump/recipes/minecraft");
        assertEquals("{\"type\": \"minecraft:crafting_shaped\"}", read(out.resolve("minecraft/crafting_shaped/stick.json")));
        assertTrue(Files.exists(out.resolve("example/kiln/fast/mod/smelt.json")));
        assertTrue(Files.exists(out.resolve("_unknown_recipe_type/no_type.json")));
        assertTrue(Files.exists(out.resolve("_unknown_recipe_type/bad_type.json")));
        assertEquals("{\"type\": ", read(out.resolve("_invalid_json/broken.json")));
        // 5 files written, of which 2 are unknown and 1 invalid, so each file is counted once.
        assertTrue(read(game.resolve("dump/recipes/_summary.txt")).contains(
                "# Files written: 5\n# Unknown recipe type folder count: 2\n# Invalid JSON folder count: 1"));
        // The recipe folder, dumped here, is kept out of the raw data catch-all.
        assertFalse(Files.exists(game.resolve("dump/data_raw/_unknown_top_level/minecraft/recipe")));
    }
}
