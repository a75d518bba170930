/*
 * Checks that, with runOncePerSession left at its default, the client and server dumps each run
 * only on the first start that fires them. This holds even when later starts use other game
 * folders.
 */
package com.elvitec.registry_dumper_3000;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alone in its JVM, so the mod's once-per-session flags start unclaimed. */
class OncePerSessionTest {
    @Test
    void eachDumpRunsOncePerSession(@TempDir Path root) throws Exception {
        Path client = root.resolve("client");
        // A null config means none is written, so the defaults apply. No packs are given.
        Host.start(client, null, true, false);
        assertTrue(Files.exists(client.resolve("dump/registry_builtin/_summary.txt")));

        Path server = root.resolve("server");
        Host.start(server, null, false, true);
        assertTrue(Files.exists(server.resolve("dump/registry_runtime/_summary.txt")));
        // No registry_builtin here: the built-in dump already ran for the client start in this
        // session.
        assertFalse(Files.exists(server.resolve("dump/registry_builtin")));

        Path again = root.resolve("again");
        Host.start(again, null, true, true);
        assertTrue(Files.exists(again.resolve("config/registry_dumper_3000.json")));
        // Both dumps have already run, so the third start only writes the default config and
        // creates no dump folder.
        assertFalse(Files.exists(again.resolve("dump")));
    }
}
