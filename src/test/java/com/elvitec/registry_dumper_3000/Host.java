package com.elvitec.registry_dumper_3000;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import standin.Launcher;

/**
 * Starts the mod in the stand-in host as the launcher does. The mod is constructed once per test JVM
 * (surefire forks one per test class); each start reads the config anew from its game folder.
 */
final class Host {
    /**
     * Raw ids follow list order: stone 0, oak_log 1, birch_log 2. Built-in registries go to the
     * client dump. Runtime dumps hold all four, with 3+1+2+1 = 7 entries.
     */
    static final String REGISTRIES = "{\"builtin\": {"
            + "\"minecraft:item\": [\"minecraft:stone\", \"minecraft:oak_log\", \"minecraft:birch_log\"],"
            + "\"minecraft:block\": [\"minecraft:stone\"]},"
            + "\"dynamic\": {\"minecraft:worldgen/biome\": [\"minecraft:plains\", \"minecraft:forest\"],"
            + "\"example:item/variant\": [\"example:red\"]}}";

    /**
     * The mod is built once per JVM, and later starts reuse the listeners it registered.
     */
    private static boolean modConstructed;

    private Host() {
    }

    /** A config that dumps on every start, with the given sections (each led by a comma) on top. */
    static String config(String sections) {
        // runOncePerSession is false, so every start within one test dumps again.
        return "{\"general\": {\"runOncePerSession\": false}" + sections + "}";
    }

    /** Writes the config unless it is null, then fires the chosen start events over the packs. */
    static void start(Path game, String config, boolean client, boolean server, Path... packs) throws Exception {
        // With null, the config already on disk is read, or the mod writes its default.
        if (config != null) write(game.resolve("config/registry_dumper_3000.json"), config);
        Path registries = write(game.resolve("registries.json"), REGISTRIES);
        // Set on every start because each test uses its own folder, while the mod lives on across
        // tests.
        Platform.setGameFolder(game);
        MinecraftServer minecraftServer = Launcher.startServer(registries, List.of(packs));
        if (!modConstructed) {
            Launcher.constructMod();
            modConstructed = true;
        }
        // When both flags are set, the client event fires before the server one.
        if (client) ClientLifecycleEvent.CLIENT_STARTED.fire(Launcher.startClient(List.of(packs)));
        if (server) LifecycleEvent.SERVER_STARTED.fire(minecraftServer);
    }

    static Path write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }
}
