// Stand-in for the game and NeoForge's loader (neither is rebuilt here): builds the host's registries and
// resource managers from plain files, constructs the mod's @Mod class and fires the start events.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PackFolderResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.common.Mod;

public final class Launcher {
    /** The value object of one registry entry. */
    public record Entry(ResourceLocation id) {
    }

    private Launcher() {
    }

    /** Arguments: game folder, registries file, pack folders in load order. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: <game folder> <registries.json> <pack folder>...");
            System.exit(2);
        }
        Platform.setGameFolder(Path.of(args[0]));
        List<Path> packs = Arrays.stream(args, 2, args.length).map(Path::of).toList();
        MinecraftServer server = startServer(Path.of(args[1]), packs);
        Minecraft client = startClient(packs);
        constructMod();
        ClientLifecycleEvent.CLIENT_STARTED.fire(client);
        LifecycleEvent.SERVER_STARTED.fire(server);
    }

    public static Minecraft startClient(List<Path> packs) {
        return new Minecraft(new PackFolderResourceManager(packs, "assets"));
    }

    /**
     * Refills BuiltInRegistries.REGISTRY with the file's "builtin" registries and returns a server whose
     * registries are those and the "dynamic" ones, with the packs' tags bound, over the packs' data.
     */
    public static MinecraftServer startServer(Path registriesFile, List<Path> packs) throws IOException {
        JsonObject file;
        try (Reader r = Files.newBufferedReader(registriesFile, StandardCharsets.UTF_8)) {
            file = JsonParser.parseReader(r).getAsJsonObject();
        }
        BuiltInRegistries.REGISTRY.clear();
        ResourceManager data = new PackFolderResourceManager(packs, "data");
        List<Registry<?>> registries = new ArrayList<>();
        for (String part : List.of("builtin", "dynamic")) {
            JsonObject group = file.has(part) ? file.getAsJsonObject(part) : new JsonObject();
            for (String registryId : group.keySet()) {
                Registry<Entry> registry = new Registry<>(ResourceLocation.parse(registryId));
                for (JsonElement entryId : group.getAsJsonArray(registryId)) {
                    ResourceLocation id = ResourceLocation.parse(entryId.getAsString());
                    registry.register(id, new Entry(id));
                }
                bindTags(registry, data);
                if (part.equals("builtin")) BuiltInRegistries.REGISTRY.register(registry.key().location(), registry);
                registries.add(registry);
            }
        }
        return new MinecraftServer(data, new RegistryAccess(registries));
    }

    /** data/<ns>/tags/<registry path>/<name>.json is tag <ns>:<name>; "#<tag>" values pull in that tag's values. */
    private static void bindTags(Registry<?> registry, ResourceManager data) throws IOException {
        String folder = "tags/" + registry.key().location().getPath() + "/";
        Map<ResourceLocation, JsonArray> raw = new LinkedHashMap<>();
        // Each location maps to one Resource, so only one pack's copy of a tag file is read and
        // its "replace" field is never looked at, whereas Minecraft appends the values of every
        // pack's copy unless a copy sets replace to true.
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            try (Reader r = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                raw.put(ResourceLocation.parse(file.getKey().getNamespace() + ":" + path.substring(folder.length(), path.length() - 5)),
                        JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values"));
            }
        }
        Map<ResourceLocation, Set<ResourceLocation>> tags = new LinkedHashMap<>();
        raw.keySet().forEach(tag -> tags.put(tag, expand(tag, raw, new LinkedHashSet<>(), new HashSet<>())));
        registry.bindTags(tags);
    }

    private static Set<ResourceLocation> expand(ResourceLocation tag, Map<ResourceLocation, JsonArray> raw, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        // A "#" reference to a tag that no file defines adds nothing here and the tag still loads,
        // while Minecraft refuses to load a tag that refers to a missing tag.
        if (!seen.add(tag) || !raw.containsKey(tag)) return out;
        for (JsonElement value : raw.get(tag)) {
            // getAsString throws on an object entry such as {"id": ..., "required": false}, a form
            // that Minecraft's tag files accept.
            String id = value.getAsString();
            if (id.startsWith("#")) {
                expand(ResourceLocation.parse(id.substring(1)), raw, out, seen);
            } else {
                out.add(ResourceLocation.parse(id));
            }
        }
        return out;
    }

    /**
     * As the loader does: reads the mod id from META-INF/neoforge.mods.toml, finds the class beside it
     * that is annotated @Mod with that id, and constructs it.
     */
    public static Object constructMod() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml not found");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!modId.find()) throw new IllegalStateException("No modId in " + toml);

        URI uri = toml.toURI();
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
            }
        }
        Path root = Path.of(uri).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId.group(1))) {
                    return type.getDeclaredConstructor().newInstance();
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId.group(1) + "\") class found");
    }
}
