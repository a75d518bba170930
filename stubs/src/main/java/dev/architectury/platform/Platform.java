// Stand-in for the Architectury API's Platform (not served by any registry here).
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private static volatile Path gameFolder;

    private Platform() {
    }

    /** Set by the launcher or a test before the mod is constructed. */
    public static void setGameFolder(Path folder) {
        gameFolder = folder;
    }

    /** The folder that was set, else the working folder. */
    public static Path getGameFolder() {
        Path folder = gameFolder;
        return folder != null ? folder : Path.of("").toAbsolutePath();
    }

    public static String getMinecraftVersion() {
        // Fixed here; Architectury reports the running game's version.
        return "1.21.1";
    }
}
