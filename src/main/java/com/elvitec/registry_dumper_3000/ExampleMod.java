/*
 * Writes dumps of game registries, tags, recipes and raw pack files into a folder under the game
 * directory, steered by a config object that can be reloaded. init registers two start-up
 * listeners: client start dumps assets and optionally built-in registries, and server start runs
 * every data-side dump in a fixed order. Each dump sits in its own try/catch, so one failure is
 * logged and the later dumps still run. AtomicBoolean flags stop repeat runs when
 * runOncePerSession is set. The dumps share path-building, prefix and extension helpers, a JSON
 * re-formatter, and writeSummaryFile, which writes a common header before each section's counts.
 */
package com.elvitec.registry_dumper_3000;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.platform.Platform;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Holds only static state and static methods, and the private constructor at the end stops
 * instances being made. All public entry goes through init.
 */
public final class ExampleMod {
    public static final String MOD_ID = "registry_dumper_3000";

    /**
     * Guards the whole server-start handler. The flag is consulted only when runOncePerSession is
     * true, and it is set before any dump runs, so a dump that fails still counts as having run.
     */
    private static final AtomicBoolean SERVER_DUMP_RAN = new AtomicBoolean(false);
    /**
     * Guards only the client asset dump. It is left untouched when runOncePerSession is false,
     * because the || short-circuits before compareAndSet.
     */
    private static final AtomicBoolean CLIENT_ASSET_DUMP_RAN = new AtomicBoolean(false);
    /**
     * Shared by the client and server triggers. With runOncePerSession on, built-in registries are
     * dumped only by whichever start event reaches runBuiltinRegistryDumpIfConfigured first.
     */
    private static final AtomicBoolean BUILTIN_REG_DUMP_RAN = new AtomicBoolean(false);

    /**
     * One shared instance for every JSON write. Pretty printing is on, and HTML escaping is off so
     * characters such as < > & = stay literal in the output, for example "<unknown>".
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Loaded once when the class initializes and replaced wholesale by reloadConfigIfRequested. It
     * is volatile so a replacement made on one start thread is visible to the other.
     */
    private static volatile RegistryDumperConfig CONFIG = RegistryDumperConfig.load();

    public static void init() {
        // The reload must come first, so the trigger and enable flags read below come from the
        // fresh config.
        ClientLifecycleEvent.CLIENT_STARTED.register(mc -> {
            reloadConfigIfRequested("client");

            // Needs only the client trigger here; the helper still applies its own enable check
            // and run-once check.
            if (CONFIG.triggers.dumpBuiltInRegistriesOnClientStart) {
                runBuiltinRegistryDumpIfConfigured();
            }

            if (CONFIG.assets.enabled && CONFIG.triggers.dumpAssetsOnClientStart) {
                // With runOncePerSession false this is always true and the flag never changes.
                // With it true, only the first caller flips the flag from false to true and
                // proceeds.
                if (!CONFIG.general.runOncePerSession || CLIENT_ASSET_DUMP_RAN.compareAndSet(false, true)) {
                    try {
                        dumpClientAssetsFromMinecraftInstance(mc);
                    } catch (Throwable t) {
                        logError("Failed to dump client assets", t);
                    }
                }
            }
        });

        // Unlike the client side, every data dump here runs on each qualifying server start, with
        // one run-once gate for the whole handler.
        LifecycleEvent.SERVER_STARTED.register(server -> {
            reloadConfigIfRequested("server");

            // The reload runs before this check, so a reloaded config that turns runOncePerSession
            // on can still block a second server start.
            if (CONFIG.general.runOncePerSession && !SERVER_DUMP_RAN.compareAndSet(false, true)) {
                log("Server dump already ran this session; skipping (runOncePerSession=true).");
                return;
            }

            // No trigger flag is checked on this side; only builtInRegistriesEnabled and the
            // shared once-flag inside the helper decide.
            runBuiltinRegistryDumpIfConfigured();

            if (CONFIG.registry.runtimeRegistriesEnabled) {
                try {
                    dumpAllRuntimeRegistries(server.registryAccess());
                } catch (Throwable t) {
                    logError("Failed to dump runtime registries", t);
                }
            }

            // Each section below is gated by its own config flag and wrapped in its own catch, so
            // for example a failed tag dump does not stop the recipe dump.
            if (CONFIG.tags.rawTagJsonsEnabled) {
                try {
                    dumpAllTagJsons(server);
                } catch (Throwable t) {
                    logError("Failed to dump raw tag JSONs", t);
                }
            }

            if (CONFIG.tags.expandedRuntimeTagsEnabled) {
                try {
                    dumpAllExpandedRuntimeTags(server.registryAccess());
                } catch (Throwable t) {
                    logError("Failed to dump expanded runtime tags", t);
                }
            }

            if (CONFIG.recipes.rawRecipeJsonsEnabled) {
                try {
                    dumpAllRecipeJsons(server);
                } catch (Throwable t) {
                    logError("Failed to dump raw recipe JSONs", t);
                }
            }

            if (CONFIG.resources.enabled) {
                try {
                    dumpConfiguredDataResources(server);
                } catch (Throwable t) {
                    logError("Failed to dump configured data resources", t);
                }

                // Nested under resources.enabled, so the unknown-folder data dump never runs when
                // generic data resources are disabled.
                if (CONFIG.resources.dumpUnknownTopLevelDataFolders) {
                    try {
                        dumpUnknownTopLevelDataResources(server);
                    } catch (Throwable t) {
                        logError("Failed to dump unknown top-level data resources", t);
                    }
                }
            }

            // Runs last, but it only reports config flags and a registry count, not results from
            // the dumps above.
            if (CONFIG.reports.writeGlobalSummary) {
                try {
                    writeGlobalSummary(server);
                } catch (Throwable t) {
                    logError("Failed to write global summary", t);
                }
            }
        });
    }

    /**
     * Only the exact strings "client" and "server" can trigger a reload; any other side value
     * leaves CONFIG unchanged.
     */
    private static void reloadConfigIfRequested(String side) {
        boolean should = (side.equals("client") && CONFIG.triggers.reloadConfigOnClientStart)
                || (side.equals("server") && CONFIG.triggers.reloadConfigOnServerStart);
        if (!should) return;
        // Swaps in a new config object rather than changing the old one, so code that reads CONFIG
        // afterwards sees every new setting together.
        CONFIG = RegistryDumperConfig.load();
        log("Reloaded config on " + side + " start");
    }

    private static void runBuiltinRegistryDumpIfConfigured() {
        if (!CONFIG.registry.builtInRegistriesEnabled) return;
        // The enable check comes first, so a disabled dump does not use up the once-per-session
        // flag.
        if (CONFIG.general.runOncePerSession && !BUILTIN_REG_DUMP_RAN.compareAndSet(false, true)) return;
        try {
            dumpAllBuiltInRegistries();
        } catch (Throwable t) {
            logError("Failed to dump built-in registries", t);
        }
    }

    private static Path dumpRoot() {
        // Resolved again on every call from the current CONFIG, so a reload that changes the
        // folder name redirects all later output.
        return Platform.getGameFolder().resolve(CONFIG.general.dumpRootFolderName);
    }

    private static String nowIso() {
        // Local time with zone offset, written into every summary and entries header.
        return ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static void log(String msg) {
        System.out.println("[" + MOD_ID + "] " + msg);
    }

    private static void logError(String msg, Throwable t) {
        // Prints only the message. The stack trace is printed only when printStackTracesToConsole
        // is set in the config current at the time of the error.
        System.err.println("[" + MOD_ID + "] " + msg + ": " + t.getMessage());
        if (CONFIG.reports.printStackTracesToConsole) {
            t.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Built-in registries
    // ------------------------------------------------------------------

    private static void dumpAllBuiltInRegistries() throws IOException {
        // Each registry gets a subfolder under this root, built by resolveResourceFolder from its
        // id.
        Path root = dumpRoot().resolve(CONFIG.paths.registryBuiltInRoot);
        Files.createDirectories(root);

        // Sorted by namespace and then path, so registries are processed, and counted in the log,
        // in a fixed order between runs.
        List<ResourceLocation> registryIds = BuiltInRegistries.REGISTRY.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::getNamespace).thenComparing(ResourceLocation::getPath))
                .collect(Collectors.toList());

        int registriesWritten = 0;
        int totalEntries = 0;

        for (ResourceLocation registryId : registryIds) {
            Registry<?> reg = BuiltInRegistries.REGISTRY.get(registryId);
            // Skips ids whose lookup returns null, so such ids are not counted as written.
            if (reg == null) continue;

            // The format string is passed through as configured; dumpRegistryEntriesTyped treats
            // anything other than "json", in any case, as text.
            int count = dumpRegistryEntriesWildcard(registryId, reg, root, CONFIG.registry.builtInRegistryDumpFormat);
            registriesWritten++;
            totalEntries += count;
        }

        // The counters change inside the loop, so they are copied to effectively final locals for
        // the summary lambda to capture.
        int finalRegistriesWritten = registriesWritten;
        int finalTotalEntries = totalEntries;
        writeSummaryFile(root.resolve("_summary.txt"), "Built-in registry dump summary", w -> {
            w.write("# Registries written: " + finalRegistriesWritten);
            w.newLine();
            w.write("# Total entries written (sum): " + finalTotalEntries);
            w.newLine();
        });

        log("Dumped " + registriesWritten + " built-in registries to " + root);
    }

    // ------------------------------------------------------------------
    // Runtime registries
    // ------------------------------------------------------------------

    private static void dumpAllRuntimeRegistries(RegistryAccess registryAccess) throws IOException {
        // Same layout as the built-in dump, but fed from the server's RegistryAccess, which can
        // include registries that exist only at runtime.
        Path root = dumpRoot().resolve(CONFIG.paths.registryRuntimeRoot);
        Files.createDirectories(root);

        // Sorted by the registry key's namespace and path so output and counts come out in a fixed
        // order.
        List<RegistryAccess.RegistryEntry<?>> registries = registryAccess.registries()
                .sorted(Comparator.comparing((RegistryAccess.RegistryEntry<?> e) -> e.key().location().getNamespace()).thenComparing(e -> e.key().location().getPath()))
                .collect(Collectors.toList());

        int registriesWritten = 0;
        int totalEntries = 0;

        for (RegistryAccess.RegistryEntry<?> entry : registries) {
            ResourceLocation registryId = entry.key().location();
            Registry<?> reg = entry.value();
            // Uses the runtime format setting, which is separate from the built-in one, so the two
            // dumps can use different formats.
            int count = dumpRegistryEntriesWildcard(registryId, reg, root, CONFIG.registry.runtimeRegistryDumpFormat);
            registriesWritten++;
            totalEntries += count;
        }

        int finalRegistriesWritten = registriesWritten;
        int finalTotalEntries = totalEntries;
        writeSummaryFile(root.resolve("_summary.txt"), "Runtime registry dump summary", w -> {
            w.write("# Registries written: " + finalRegistriesWritten);
            w.newLine();
            w.write("# Total entries written (sum): " + finalTotalEntries);
            w.newLine();
        });

        log("Dumped " + registriesWritten + " runtime registries to " + root);
    }

    private static int dumpRegistryEntriesWildcard(ResourceLocation registryId, Registry<?> registry, Path root, String format) throws IOException {
        // The call captures the wildcard as a type variable, so get and getId type-check together.
        return dumpRegistryEntriesTyped(registryId, registry, root, format);
    }

    /**
     * Writes one entries file per registry into root/<namespace>/<path segments>; for registry id
     * minecraft:worldgen/biome that is root/minecraft/worldgen/biome/_entries.txt or
     * _entries.json. Returns the number of ids listed, including ids whose value lookup gave null.
     */
    private static <T> int dumpRegistryEntriesTyped(ResourceLocation registryId, Registry<T> registry, Path root, String format) throws IOException {
        // Entries are sorted by namespace and then path, giving the order of both the JSON array
        // and the text lines.
        List<ResourceLocation> ids = registry.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::getNamespace).thenComparing(ResourceLocation::getPath))
                .collect(Collectors.toList());

        Path baseFolder = resolveResourceFolder(root, registryId);
        Files.createDirectories(baseFolder);

        // A null format falls back to text; "JSON" or "Json" normalize to "json", and every other
        // value also produces the text file.
        String normalizedFormat = format == null ? "txt" : format.toLowerCase(Locale.ROOT);
        if ("json".equals(normalizedFormat)) {
            Path out = baseFolder.resolve("_entries.json");
            List<Map<String, Object>> arr = new ArrayList<>(ids.size());
            for (ResourceLocation id : ids) {
                T value = registry.get(id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", id.toString());
                row.put("namespace", id.getNamespace());
                row.put("path", id.getPath());
                // -1 marks an id whose value lookup returned null; otherwise it is the registry's
                // numeric id for that value.
                row.put("raw_id", value == null ? -1 : registry.getId(value));
                if (CONFIG.registry.includeEntryClassNames && value != null) {
                    row.put("class", value.getClass().getName());
                }
                arr.add(row);
            }
            // The whole array is built in memory and written in one call, overwriting any earlier
            // _entries.json.
            Files.write(out, GSON.toJson(arr).getBytes(StandardCharsets.UTF_8));
        } else {
            Path out = baseFolder.resolve("_entries.txt");
            // Opened with the default options, so an earlier _entries.txt is truncated and
            // rewritten; try-with-resources closes it even if a write fails.
            try (BufferedWriter w = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
                w.write("# Registry dump");
                w.newLine();
                w.write("# Registry: " + registryId);
                w.newLine();
                w.write("# Minecraft: " + Platform.getMinecraftVersion());
                w.newLine();
                w.write("# Entries: " + ids.size());
                w.newLine();
                w.write("# Generated: " + nowIso());
                w.newLine();
                w.newLine();

                for (ResourceLocation id : ids) {
                    T value = registry.get(id);
                    int rawId = value == null ? -1 : registry.getId(value);
                    w.write(id.toString());
                    w.write(" raw_id=");
                    w.write(Integer.toString(rawId));
                    if (CONFIG.registry.includeEntryClassNames && value != null) {
                        w.write(" class=");
                        w.write(value.getClass().getName());
                    }
                    w.newLine();
                }
            }
        }

        return ids.size();
    }

    // ------------------------------------------------------------------
    // Expanded runtime tags
    // ------------------------------------------------------------------

    private static void dumpAllExpandedRuntimeTags(RegistryAccess registryAccess) throws IOException {
        // All runtime registries are visited, but only those that have tags get a folder under
        // this root.
        Path tagsRoot = dumpRoot().resolve(CONFIG.paths.expandedRuntimeTagsRoot);
        Files.createDirectories(tagsRoot);

        List<RegistryAccess.RegistryEntry<?>> registries = registryAccess.registries()
                .sorted(Comparator.comparing((RegistryAccess.RegistryEntry<?> e) -> e.key().location().getNamespace()).thenComparing(e -> e.key().location().getPath()))
                .collect(Collectors.toList());

        // Visited counts every registry; the other two counters grow only for registries that
        // wrote at least one tag file.
        int registriesVisited = 0;
        int registriesWithTags = 0;
        int tagFilesWritten = 0;

        for (RegistryAccess.RegistryEntry<?> entry : registries) {
            registriesVisited++;
            int written = dumpExpandedTagsForRegistryWildcard(entry.key().location(), entry.value(), tagsRoot);
            if (written > 0) {
                registriesWithTags++;
                tagFilesWritten += written;
            }
        }

        int finalRegistriesVisited = registriesVisited;
        int finalRegistriesWithTags = registriesWithTags;
        int finalTagFilesWritten = tagFilesWritten;
        writeSummaryFile(tagsRoot.resolve("_summary.txt"), "Expanded runtime tag dump summary", w -> {
            w.write("# Registries visited: " + finalRegistriesVisited);
            w.newLine();
            w.write("# Registries with tags: " + finalRegistriesWithTags);
            w.newLine();
            w.write("# Tag files written: " + finalTagFilesWritten);
            w.newLine();
        });

        log("Dumped " + tagFilesWritten + " expanded runtime tag files to " + tagsRoot);
    }

    private static int dumpExpandedTagsForRegistryWildcard(ResourceLocation registryId, Registry<?> registry, Path root) throws IOException {
        return dumpExpandedTagsForRegistryTyped(registryId, registry, root);
    }

    private static <T> int dumpExpandedTagsForRegistryTyped(ResourceLocation registryId, Registry<T> registry, Path root) throws IOException {
        // Each pair holds a tag key and its holder set. Members are turned into id strings and
        // sorted alphabetically, and tags are then sorted by namespace and path.
        List<ExpandedTagDump> tags = registry.getTags()
                .map(pair -> new ExpandedTagDump(
                        pair.getFirst().location(),
                        pair.getSecond().stream()
                                .map(holder -> holderToIdString(registry, holder))
                                .sorted()
                                .collect(Collectors.toList())
                ))
                .sorted(Comparator.comparing((ExpandedTagDump t) -> t.tagId.getNamespace()).thenComparing(t -> t.tagId.getPath()))
                .collect(Collectors.toList());

        // Returns before any directory is created, so a registry with no tags leaves no empty
        // folder behind.
        if (tags.isEmpty()) return 0;

        Path registryFolder = resolveResourceFolder(root, registryId);
        Files.createDirectories(registryFolder);

        int filesWritten = 0;
        for (ExpandedTagDump tag : tags) {
            // Tag c:ingots/iron in registry minecraft:item with text format resolves to
            // root/minecraft/item/c/ingots/iron.txt.
            Path out = resolveTagOutputFile(registryFolder, tag.tagId, CONFIG.tags.expandedRuntimeTagsFormat);
            Files.createDirectories(out.getParent());

            // The same case-insensitive "json" test as in resolveTagOutputFile, so JSON content
            // always goes to a .json name and text to .txt.
            if ("json".equalsIgnoreCase(CONFIG.tags.expandedRuntimeTagsFormat)) {
                Map<String, Object> payload = new LinkedHashMap<>();
                payload.put("registry", registryId.toString());
                payload.put("tag", tag.tagId.toString());
                payload.put("entries", tag.values.size());
                // Each file gets its own timestamp, so files in one run can differ slightly in
                // this field.
                payload.put("generated", nowIso());
                payload.put("values", tag.values);
                Files.write(out, GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
            } else {
                try (BufferedWriter w = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
                    w.write("# Expanded runtime tag dump");
                    w.newLine();
                    w.write("# Registry: " + registryId);
                    w.newLine();
                    w.write("# Tag: " + tag.tagId);
                    w.newLine();
                    w.write("# Entries: " + tag.values.size());
                    w.newLine();
                    w.write("# Minecraft: " + Platform.getMinecraftVersion());
                    w.newLine();
                    w.write("# Generated: " + nowIso());
                    w.newLine();
                    w.newLine();
                    for (String v : tag.values) {
                        w.write(v);
                        w.newLine();
                    }
                }
            }

            filesWritten++;
        }
        return filesWritten;
    }

    // ------------------------------------------------------------------
    // Raw /data/.../tags
    // ------------------------------------------------------------------

    private static void dumpAllTagJsons(MinecraftServer server) throws IOException {
        ResourceManager resourceManager = server.getResourceManager();
        RegistryAccess registryAccess = server.registryAccess();

        Path tagsRoot = dumpRoot().resolve(CONFIG.paths.rawTagsRoot);
        Files.createDirectories(tagsRoot);

        // Built from both runtime and built-in registries, longest path first, so routeTagJson
        // tries the most specific registry path first.
        List<RegistryTypePath> registryTypePaths = collectRegistryTypePaths(registryAccess);

        // Keys are full locations such as minecraft:tags/item/logs.json; only paths ending in
        // .json are returned.
        Map<ResourceLocation, Resource> tagResources = resourceManager.listResources(
                "tags",
                location -> location.getPath().endsWith(".json")
        );

        List<Map.Entry<ResourceLocation, Resource>> entries = tagResources.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<ResourceLocation, Resource> e) -> e.getKey().getNamespace())
                        .thenComparing(e -> e.getKey().getPath()))
                .collect(Collectors.toList());

        int written = 0;
        int unknownType = 0;

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            ResourceLocation rl = entry.getKey();
            Resource resource = entry.getValue();

            // A path such as "tagsx/..." does not start with "tags/", so stripPrefix returns null
            // and it is skipped, though it still counts as discovered in the summary.
            String relativePath = stripPrefix(rl.getPath(), "tags/");
            // Beyond the prefix case above, the .json check repeats the listing filter on the
            // stripped path.
            if (relativePath == null || !relativePath.endsWith(".json")) continue;
            // For minecraft:tags/item/logs.json this leaves "item/logs".
            String noExt = stripJsonExtension(relativePath);

            // "item/logs" routes to registry minecraft:item with tag path "logs"; null means no
            // known registry path matched.
            TagJsonRoute route = routeTagJson(noExt, registryTypePaths);

            // Grouped first by the namespace of the pack file, not by the registry namespace.
            Path modFolder = tagsRoot.resolve(rl.getNamespace());

            // Unrouted files keep their whole relative path under the unknown folder, so nothing
            // discovered is dropped.
            if (route == null) {
                Path typeFolder = modFolder.resolve(CONFIG.paths.unknownTagTypeFolderName);
                Path outFile = resolvePathFile(typeFolder, noExt, "json");
                Files.createDirectories(outFile.getParent());
                writePossiblyPrettyJson(outFile, readAllBytes(resource), CONFIG.tags.prettyPrintRawTagJsons);
                written++;
                unknownType++;
                continue;
            }

            // The file from the example above ends up at
            // tagsRoot/minecraft/minecraft/item/logs.json: pack namespace, then registry id, then
            // tag path.
            Path typeFolder = resolveResourceFolder(modFolder, route.registryKeyId);
            Path outFile = resolvePathFile(typeFolder, route.tagPath, "json");
            Files.createDirectories(outFile.getParent());
            writePossiblyPrettyJson(outFile, readAllBytes(resource), CONFIG.tags.prettyPrintRawTagJsons);
            written++;
        }

        int finalWritten = written;
        int finalUnknownType = unknownType;
        writeSummaryFile(tagsRoot.resolve("_summary.txt"), "Raw tag JSON dump summary", w -> {
            w.write("# Resources discovered: " + entries.size());
            w.newLine();
            w.write("# Files written: " + finalWritten);
            w.newLine();
            w.write("# Unknown tag type folder count: " + finalUnknownType);
            w.newLine();
        });

        log("Dumped " + written + " raw tag JSON files to " + tagsRoot);
    }

    // ------------------------------------------------------------------
    // Raw /data/.../recipe
    // ------------------------------------------------------------------

    private static void dumpAllRecipeJsons(MinecraftServer server) throws IOException {
        ResourceManager resourceManager = server.getResourceManager();

        Path recipesRoot = dumpRoot().resolve(CONFIG.paths.rawRecipesRoot);
        Files.createDirectories(recipesRoot);

        // Recipes are listed from the "recipe" folder, and each is sorted by namespace and path
        // before processing.
        Map<ResourceLocation, Resource> recipeResources = resourceManager.listResources(
                "recipe",
                location -> location.getPath().endsWith(".json")
        );

        List<Map.Entry<ResourceLocation, Resource>> entries = recipeResources.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<ResourceLocation, Resource> e) -> e.getKey().getNamespace())
                        .thenComparing(e -> e.getKey().getPath()))
                .collect(Collectors.toList());

        int written = 0;
        int unknownType = 0;
        int invalidJson = 0;

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            ResourceLocation rl = entry.getKey();
            Resource resource = entry.getValue();

            // A read failure is logged and the file skipped; it still counts in "Resources
            // discovered" but not in "Files written".
            byte[] bytes;
            try {
                bytes = readAllBytes(resource);
            } catch (Exception e) {
                logError("Failed to read recipe resource " + rl, e);
                continue;
            }

            String relativePath = stripPrefix(rl.getPath(), "recipe/");
            if (relativePath == null || !relativePath.endsWith(".json")) continue;
            String recipePathNoExt = stripJsonExtension(relativePath);

            // Two outcomes are tracked separately: a parse exception means invalid JSON, and a
            // null id means valid JSON with no usable string "type".
            ResourceLocation recipeTypeId = null;
            boolean validJson = true;
            try {
                recipeTypeId = extractRecipeTypeId(bytes);
            } catch (Throwable t) {
                validJson = false;
            }

            Path modFolder = recipesRoot.resolve(rl.getNamespace());
            Path typeFolder;
            // Invalid JSON is checked first; recipeTypeId stays null in that case and must not be
            // counted as an unknown type as well.
            if (!validJson) {
                typeFolder = modFolder.resolve(CONFIG.paths.invalidJsonFolderName);
                invalidJson++;
            } else if (recipeTypeId == null) {
                typeFolder = modFolder.resolve(CONFIG.paths.unknownRecipeTypeFolderName);
                unknownType++;
            } else {
                // A type of minecraft:crafting_shaped sends the file to recipesRoot/<pack
                // namespace>/minecraft/crafting_shaped/<recipe path>.json.
                typeFolder = resolveResourceFolder(modFolder, recipeTypeId);
            }

            Path outFile = resolvePathFile(typeFolder, recipePathNoExt, "json");
            Files.createDirectories(outFile.getParent());
            // Invalid JSON still gets written: writePossiblyPrettyJson falls back to the original
            // bytes when parsing fails.
            writePossiblyPrettyJson(outFile, bytes, CONFIG.recipes.prettyPrintRawRecipeJsons);
            written++;
        }

        int finalWritten = written;
        int finalUnknownType = unknownType;
        int finalInvalidJson = invalidJson;
        writeSummaryFile(recipesRoot.resolve("_summary.txt"), "Raw recipe JSON dump summary", w -> {
            w.write("# Resources discovered: " + entries.size());
            w.newLine();
            w.write("# Files written: " + finalWritten);
            w.newLine();
            w.write("# Unknown recipe type folder count: " + finalUnknownType);
            w.newLine();
            w.write("# Invalid JSON folder count: " + finalInvalidJson);
            w.newLine();
        });

        log("Dumped " + written + " raw recipe JSON files to " + recipesRoot);
    }

    // ------------------------------------------------------------------
    // Generic data resources
    // ------------------------------------------------------------------

    private static void dumpConfiguredDataResources(MinecraftServer server) throws IOException {
        ResourceManager resourceManager = server.getResourceManager();
        Path base = dumpRoot().resolve(CONFIG.paths.rawDataFoldersRoot);
        Files.createDirectories(base);

        int totalRulesRun = 0;
        int totalFiles = 0;

        // Rules that are null or disabled are skipped and not counted in "Rules run".
        for (RegistryDumperConfig.ResourceRule rule : CONFIG.resources.dataRules) {
            if (rule == null || !rule.enabled) continue;
            // The false flag only changes the side label in the per-rule summary; the copying
            // itself is the same as for assets.
            int count = dumpResourceRule(resourceManager, rule, base, false);
            totalRulesRun++;
            totalFiles += count;
        }

        int finalTotalRulesRun = totalRulesRun;
        int finalTotalFiles = totalFiles;
        writeSummaryFile(base.resolve("_summary.txt"), "Configured raw data resource dump summary", w -> {
            w.write("# Rules run: " + finalTotalRulesRun);
            w.newLine();
            w.write("# Files written: " + finalTotalFiles);
            w.newLine();
        });

        log("Dumped " + totalFiles + " configured data resource files to " + base);
    }

    private static void dumpUnknownTopLevelDataResources(MinecraftServer server) throws IOException {
        ResourceManager resourceManager = server.getResourceManager();
        // Kept under the configured data root, so its files and summary sit beside the per-rule
        // category folders.
        Path base = dumpRoot().resolve(CONFIG.paths.rawDataFoldersRoot).resolve("_unknown_top_level");
        Files.createDirectories(base);

        // "tags" and "recipe" count as known only while their own dumps are enabled; turning one
        // off makes those files show up in this unknown dump instead.
        Set<String> knownTopLevels = new LinkedHashSet<>();
        if (CONFIG.tags.rawTagJsonsEnabled) knownTopLevels.add("tags");
        if (CONFIG.recipes.rawRecipeJsonsEnabled) knownTopLevels.add("recipe");

        for (RegistryDumperConfig.ResourceRule rule : CONFIG.resources.dataRules) {
            if (rule == null || !rule.enabled || rule.sourcePrefix == null) continue;
            // A sourcePrefix of "/worldgen/biome/" normalizes to "worldgen/biome", which adds
            // "worldgen" as a known top level.
            String top = firstPathSegment(normalizePrefix(rule.sourcePrefix));
            if (top != null && !top.isEmpty()) knownTopLevels.add(top);
        }

        // The filter excludes any path whose first segment a rule or a dedicated dump already
        // covers, then applies the allowed-extension list. An empty or null list allows every
        // extension.
        Predicate<ResourceLocation> filter = location -> {
            String path = location.getPath();
            if (path == null || path.isEmpty()) return false;
            String top = firstPathSegment(path);
            if (top != null && knownTopLevels.contains(top)) return false;
            return extensionAllowed(path, CONFIG.resources.unknownDataAllowedExtensions);
        };

        // An empty prefix is passed, so the filter alone decides which files are copied.
        Map<ResourceLocation, Resource> all = resourceManager.listResources("", filter);
        int written = 0;
        for (Map.Entry<ResourceLocation, Resource> entry : all.entrySet()) {
            ResourceLocation rl = entry.getKey();
            Resource resource = entry.getValue();
            String path = rl.getPath();
            // The full resource path is kept under the namespace folder, so the folder tree
            // mirrors the pack layout.
            Path out = base.resolve(rl.getNamespace()).resolve(path);
            Files.createDirectories(out.getParent());

            byte[] bytes = readAllBytes(resource);
            // Only .json files are re-formatted, and only when prettyPrintUnknownJson is set;
            // everything else is copied byte for byte.
            if (CONFIG.resources.prettyPrintUnknownJson && path.endsWith(".json")) {
                writePossiblyPrettyJson(out, bytes, true);
            } else {
                Files.write(out, bytes);
            }
            written++;
        }

        int finalWritten = written;
        writeSummaryFile(base.resolve("_summary.txt"), "Unknown top-level data resource dump summary", w -> {
            w.write("# Files written: " + finalWritten);
            w.newLine();
            w.write("# Known top-level folders skipped: " + knownTopLevels.size());
            w.newLine();
        });

        log("Dumped " + written + " unknown top-level data resources to " + base);
    }

    // ------------------------------------------------------------------
    // Client assets (resource manager of the started client)
    // ------------------------------------------------------------------

    private static void dumpClientAssetsFromMinecraftInstance(Minecraft minecraftInstance) throws IOException {
        // A direct call, so the toolchain maps the method name for every runtime.
        ResourceManager resourceManager = minecraftInstance.getResourceManager();

        // Uses the asset root from the config; the rule folders and _unknown_top_level are created
        // under it.
        Path base = dumpRoot().resolve(CONFIG.paths.rawAssetsFoldersRoot);
        Files.createDirectories(base);

        int totalRulesRun = 0;
        int totalFiles = 0;

        for (RegistryDumperConfig.ResourceRule rule : CONFIG.assets.assetRules) {
            if (rule == null || !rule.enabled) continue;
            // The true flag only changes the side label in each per-rule summary.
            int count = dumpResourceRule(resourceManager, rule, base, true);
            totalRulesRun++;
            totalFiles += count;
        }

        if (CONFIG.assets.dumpUnknownTopLevelAssetFolders) {
            // The unknown-asset count is added to totalFiles, but not to "Rules run".
            totalFiles += dumpUnknownTopLevelAssets(resourceManager, base.resolve("_unknown_top_level"));
        }

        int finalTotalRulesRun = totalRulesRun;
        int finalTotalFiles = totalFiles;
        writeSummaryFile(base.resolve("_summary.txt"), "Configured raw asset resource dump summary", w -> {
            w.write("# Rules run: " + finalTotalRulesRun);
            w.newLine();
            w.write("# Files written (including unknown top-level if enabled): " + finalTotalFiles);
            w.newLine();
        });

        log("Dumped client asset resources to " + base);
    }

    /**
     * Returns the number of files copied so the caller can add it to its total.
     */
    private static int dumpUnknownTopLevelAssets(ResourceManager resourceManager, Path base) throws IOException {
        Files.createDirectories(base);

        // Unlike the data side, no folders are known in advance here; only the top segments of
        // enabled asset rules are excluded.
        Set<String> knownTopLevels = new LinkedHashSet<>();
        for (RegistryDumperConfig.ResourceRule rule : CONFIG.assets.assetRules) {
            if (rule == null || !rule.enabled || rule.sourcePrefix == null) continue;
            String top = firstPathSegment(normalizePrefix(rule.sourcePrefix));
            if (top != null && !top.isEmpty()) knownTopLevels.add(top);
        }

        Predicate<ResourceLocation> filter = location -> {
            String path = location.getPath();
            if (path == null || path.isEmpty()) return false;
            String top = firstPathSegment(path);
            if (top != null && knownTopLevels.contains(top)) return false;
            return extensionAllowed(path, CONFIG.assets.unknownAssetAllowedExtensions);
        };

        Map<ResourceLocation, Resource> all = resourceManager.listResources("", filter);
        int written = 0;
        for (Map.Entry<ResourceLocation, Resource> entry : all.entrySet()) {
            ResourceLocation rl = entry.getKey();
            Resource resource = entry.getValue();
            Path out = base.resolve(rl.getNamespace()).resolve(rl.getPath());
            Files.createDirectories(out.getParent());
            // Asset files are always copied unchanged, with no pretty-printing option on this
            // path.
            Files.write(out, readAllBytes(resource));
            written++;
        }

        int finalWritten = written;
        writeSummaryFile(base.resolve("_summary.txt"), "Unknown top-level asset resource dump summary", w -> {
            w.write("# Files written: " + finalWritten);
            w.newLine();
            w.write("# Known top-level folders skipped: " + knownTopLevels.size());
            w.newLine();
        });

        return written;
    }

    // ------------------------------------------------------------------
    // Rule engine for generic raw file dumping
    // ------------------------------------------------------------------

    private static int dumpResourceRule(
            ResourceManager resourceManager,
            RegistryDumperConfig.ResourceRule rule,
            Path outputBase,
            boolean isAssetSide
    ) throws IOException {
        // A null sourcePrefix skips the rule and returns 0. A prefix that is blank after trimming
        // becomes "", and the rule then lists with an empty prefix.
        String prefix = normalizePrefix(rule.sourcePrefix);
        if (prefix == null) return 0;

        List<String> ruleExtensions = rule.extensions;
        // A null or empty extensions list accepts every file under the prefix.
        Predicate<ResourceLocation> filter = location -> extensionAllowed(location.getPath(), ruleExtensions);

        // Without an output folder the category is named after the prefix with slashes swapped for
        // underscores, so "worldgen/biome" becomes "worldgen_biome".
        Path categoryRoot = outputBase.resolve(rule.outputFolder == null || rule.outputFolder.isEmpty()
                ? prefix.replace('/', '_')
                : rule.outputFolder);
        Files.createDirectories(categoryRoot);

        int written = 0;
        int stackFiles = 0;
        int collisions = 0;

        Map<ResourceLocation, Resource> resources = resourceManager.listResources(prefix, filter);
        // Counts how many resources mapped to each output path in this rule, to detect files
        // overwriting one another.
        Map<Path, Integer> collisionCounts = new TreeMap<>();

        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation rl = entry.getKey();
            Resource resource = entry.getValue();

            // With prefix "textures", path "textures/block/stone.png" becomes "block/stone.png"; a
            // null result means the path lies outside the prefix.
            String rel = stripPrefix(rl.getPath(), prefix);
            if (rel == null) continue;
            if (rel.startsWith("/")) rel = rel.substring(1);
            // A resource whose path equals the prefix exactly strips to "", and is stored as a
            // file named _root.
            if (rel.isEmpty()) rel = "_root";

            Path out = categoryRoot.resolve(rl.getNamespace()).resolve(rel);
            Files.createDirectories(out.getParent());

            byte[] bytes = readAllBytes(resource);
            // Pretty-printing is controlled by one global config flag, not per rule.
            if (CONFIG.resources.prettyPrintJsonInGenericRawDumps && rl.getPath().endsWith(".json")) {
                writePossiblyPrettyJson(out, bytes, true);
            } else {
                Files.write(out, bytes);
            }
            written++;

            // put returns the previous count, so a non-null value means an earlier resource was
            // already written to this path and has just been overwritten. With prefix "tex", both
            // "tex/a.png" and "texa.png" strip to "a.png", so the second of the two in the same
            // namespace raises collisions to 1.
            Integer seen = collisionCounts.put(out, collisionCounts.getOrDefault(out, 0) + 1);
            if (seen != null && seen > 0) collisions++;

            // Optional stack dump, done via reflection
            if (rule.dumpResourceStacks && CONFIG.performance.tryListResourceStacksWhenAvailable) {
                // Called once for each matching resource, so each call lists resource stacks again
                // for a single location.
                stackFiles += dumpStacksIfAvailable(resourceManager, prefix, rl, categoryRoot, rule);
            }
        }

        if (CONFIG.reports.writePerRuleSummaries) {
            Path summary = categoryRoot.resolve("_summary.txt");
            int finalWritten = written;
            int finalStackFiles = stackFiles;
            int finalCollisions = collisions;
            writeSummaryFile(summary, "Raw resource rule dump summary", w -> {
                w.write("# Rule name: " + safe(rule.name));
                w.newLine();
                w.write("# Side: " + (isAssetSide ? "assets/client" : "data/server"));
                w.newLine();
                w.write("# Source prefix: " + prefix);
                w.newLine();
                w.write("# Files written: " + finalWritten);
                w.newLine();
                w.write("# Stack files written (optional): " + finalStackFiles);
                w.newLine();
                w.write("# Path collisions observed: " + finalCollisions);
                w.newLine();
            });
        }

        // The returned total counts both primary files and stack files.
        return written + stackFiles;
    }

    /**
     * Writes each pack's copy of one resource as a numbered file next to the primary dump, when
     * the resource manager offers a public listResourceStacks. Returns how many copies were
     * written; every failure is turned into 0.
     */
    private static int dumpStacksIfAvailable(
            ResourceManager resourceManager,
            String prefix,
            ResourceLocation targetRl,
            Path categoryRoot,
            RegistryDumperConfig.ResourceRule rule
    ) {
        // Best effort. Only runs if listResourceStacks exists on the resource manager.
        try {
            // getMethod finds only public methods, looked up on the runtime class each time this
            // is called.
            Method m = resourceManager.getClass().getMethod("listResourceStacks", String.class, Predicate.class);
            @SuppressWarnings("unchecked")
            Object raw = m.invoke(resourceManager, prefix, (Predicate<ResourceLocation>) rl -> rl.equals(targetRl));
            if (!(raw instanceof Map<?, ?> map)) return 0;

            // Result is handled generically as a map of lists
            Object v = map.get(targetRl);
            // A missing key, a value of another type, or an empty list all give 0 with no file
            // written.
            if (!(v instanceof List<?> list) || list.isEmpty()) return 0;

            String rel = stripPrefix(targetRl.getPath(), prefix);
            if (rel == null) return 0;
            if (rel.startsWith("/")) rel = rel.substring(1);

            // For "block/stone.png" the stem is "block/stone" and the extension "png", giving
            // <namespace>/block/stone__stack_0.png, __stack_1.png and so on; a name with no dot
            // gets the extension "bin".
            int dot = rel.lastIndexOf('.');
            String stem = dot >= 0 ? rel.substring(0, dot) : rel;
            String ext = dot >= 0 ? rel.substring(dot + 1) : "bin";

            int written = 0;
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                // Elements that are not Resource are skipped, but i still advances, so the stack
                // numbers can have gaps.
                if (!(o instanceof Resource res)) continue;

                Path out = categoryRoot.resolve(targetRl.getNamespace()).resolve(stem + "__stack_" + i + "." + ext);
                Files.createDirectories(out.getParent());
                byte[] bytes = readAllBytes(res);
                if (CONFIG.resources.prettyPrintJsonInGenericRawDumps && out.toString().endsWith(".json")) {
                    writePossiblyPrettyJson(out, bytes, true);
                } else {
                    Files.write(out, bytes);
                }
                written++;
            }
            return written;
        } catch (NoSuchMethodException ignored) {
            // A missing method is the expected case and is not logged; any other failure is logged
            // and also gives 0.
            return 0;
        } catch (Throwable t) {
            logError("Failed optional listResourceStacks() dump for " + targetRl, t);
            return 0;
        }
    }

    // ------------------------------------------------------------------
    // Reports / summaries
    // ------------------------------------------------------------------

    private static void writeGlobalSummary(MinecraftServer server) throws IOException {
        // Written at the top of the dump root with its own header, which adds a Loader line that
        // writeSummaryFile does not write.
        Path out = dumpRoot().resolve("_summary.txt");
        Files.createDirectories(out.getParent());

        try (BufferedWriter w = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
            w.write("# Registry Dumper 3000 Global Summary");
            w.newLine();
            w.write("# Mod ID: " + MOD_ID);
            w.newLine();
            w.write("# Minecraft: " + Platform.getMinecraftVersion());
            w.newLine();
            w.write("# Loader: " + getPlatformVersionText());
            w.newLine();
            w.write("# Generated: " + nowIso());
            w.newLine();
            w.newLine();

            w.write("[config]");
            w.newLine();
            w.write("config_version=" + safe(CONFIG.configVersion));
            w.newLine();
            w.write("run_once_per_session=" + CONFIG.general.runOncePerSession);
            w.newLine();
            w.write("dump_root=" + dumpRoot());
            w.newLine();
            w.newLine();

            w.write("[enabled_sections]");
            w.newLine();
            w.write("built_in_registries=" + CONFIG.registry.builtInRegistriesEnabled);
            w.newLine();
            w.write("runtime_registries=" + CONFIG.registry.runtimeRegistriesEnabled);
            w.newLine();
            w.write("raw_tags=" + CONFIG.tags.rawTagJsonsEnabled);
            w.newLine();
            w.write("expanded_runtime_tags=" + CONFIG.tags.expandedRuntimeTagsEnabled);
            w.newLine();
            w.write("raw_recipes=" + CONFIG.recipes.rawRecipeJsonsEnabled);
            w.newLine();
            w.write("generic_data_resources=" + CONFIG.resources.enabled);
            w.newLine();
            w.write("client_assets=" + CONFIG.assets.enabled);
            w.newLine();
            w.newLine();

            // Counted again from the server's RegistryAccess, independently of whether the runtime
            // registry dump ran.
            int runtimeRegistryCount = (int) server.registryAccess().registries().count();
            w.write("[runtime]");
            w.newLine();
            w.write("runtime_registry_count=" + runtimeRegistryCount);
            w.newLine();
        }

        log("Wrote global summary to " + out);
    }

    private static String getPlatformVersionText() {
        // Tries several Platform methods reflectively, falling back to "<unknown>".
        try {
            Method m = Platform.class.getMethod("getCurrentVersion");
            Object v = m.invoke(null);
            // A method that exists but returns null yields "<unknown>" at once; the next candidate
            // is tried only when this one throws, for example because it does not exist.
            return v == null ? "<unknown>" : String.valueOf(v);
        } catch (Throwable ignored) {
            try {
                Method m = Platform.class.getMethod("getPlatformName");
                Object v = m.invoke(null);
                return v == null ? "<unknown>" : String.valueOf(v);
            } catch (Throwable ignored2) {
                try {
                    Method m = Platform.class.getMethod("getEnvironment");
                    Object v = m.invoke(null);
                    return v == null ? "<unknown>" : String.valueOf(v);
                } catch (Throwable ignored3) {
                    return "<unknown>";
                }
            }
        }
    }

    /**
     * A writer callback that may throw IOException, which the standard java.util.function types do
     * not allow; each summary body is passed as a lambda of this type.
     */
    private interface SummaryWriter {
        void write(BufferedWriter w) throws IOException;
    }

    /**
     * Creates the parent folders, replaces any existing file, writes four header lines and a blank
     * line, then lets the body add its section-specific counts.
     */
    private static void writeSummaryFile(Path out, String header, SummaryWriter body) throws IOException {
        Files.createDirectories(out.getParent());
        try (BufferedWriter w = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
            w.write("# " + header);
            w.newLine();
            w.write("# Mod ID: " + MOD_ID);
            w.newLine();
            w.write("# Minecraft: " + Platform.getMinecraftVersion());
            w.newLine();
            w.write("# Generated: " + nowIso());
            w.newLine();
            w.newLine();
            body.write(w);
        }
    }

    // ------------------------------------------------------------------
    // Types + helpers
    // ------------------------------------------------------------------

    private static final class ExpandedTagDump {
        /**
         * Tag id together with its member ids, already sorted alphabetically when this object is
         * built.
         */
        final ResourceLocation tagId;
        final List<String> values;

        private ExpandedTagDump(ResourceLocation tagId, List<String> values) {
            this.tagId = tagId;
            this.values = values;
        }
    }

    private static final class RegistryTypePath {
        /**
         * A registry id used only to route raw tag files by matching its path.
         */
        final ResourceLocation registryKeyId;
        private RegistryTypePath(ResourceLocation registryKeyId) {
            this.registryKeyId = registryKeyId;
        }
    }

    private static final class TagJsonRoute {
        /**
         * Routing result: the registry a tag file belongs to and the tag path left after removing
         * the registry path.
         */
        final ResourceLocation registryKeyId;
        final String tagPath;
        private TagJsonRoute(ResourceLocation registryKeyId, String tagPath) {
            this.registryKeyId = registryKeyId;
            this.tagPath = tagPath;
        }
    }

    /**
     * Trims whitespace and removes every leading and trailing slash, so "  /a/b//  " becomes "a/b"
     * and "/" becomes "". Null stays null.
     */
    private static String normalizePrefix(String s) {
        if (s == null) return null;
        s = s.trim();
        while (s.startsWith("/")) s = s.substring(1);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static boolean extensionAllowed(String path, List<String> extensions) {
        if (path == null) return false;
        // An empty or null list means no filter. A list holding only null or empty entries reaches
        // the final return false and rejects everything.
        if (extensions == null || extensions.isEmpty()) return true;
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (ext == null || ext.isEmpty()) continue;
            // The match ignores case and the dot is optional, so "PNG" and ".png" both match
            // "x.Png".
            String e = ext.startsWith(".") ? ext.toLowerCase(Locale.ROOT) : ("." + ext.toLowerCase(Locale.ROOT));
            if (lower.endsWith(e)) return true;
        }
        return false;
    }

    /**
     * Returns the whole path when it has no slash, and null for null or empty input.
     */
    private static String firstPathSegment(String path) {
        if (path == null || path.isEmpty()) return null;
        int slash = path.indexOf('/');
        return slash < 0 ? path : path.substring(0, slash);
    }

    private static String stripPrefix(String s, String prefix) {
        if (s == null || prefix == null) return null;
        // Exact match gives "". A prefix followed by "/" drops the slash too, so "a/b" minus "a"
        // is "b". A bare prefix match cuts inside a segment, so "ab" minus "a" is "b". Anything
        // else gives null.
        if (s.equals(prefix)) return "";
        if (s.startsWith(prefix + "/")) return s.substring(prefix.length() + 1);
        if (s.startsWith(prefix)) return s.substring(prefix.length());
        return null;
    }

    private static String stripJsonExtension(String s) {
        if (s == null) return null;
        // Removes exactly the five characters of ".json"; other names are returned as they are.
        return s.endsWith(".json") ? s.substring(0, s.length() - 5) : s;
    }

    /**
     * Builds base/<namespace>/<path segments>, dropping empty segments, so a path of "a//b"
     * becomes the folders a and b.
     */
    private static Path resolveResourceFolder(Path base, ResourceLocation id) {
        Path p = base.resolve(id.getNamespace());
        String[] parts = id.getPath().split("/");
        for (String part : parts) {
            if (!part.isEmpty()) p = p.resolve(part);
        }
        return p;
    }

    private static Path resolveTagOutputFile(Path registryFolder, ResourceLocation tagId, String format) {
        String ext = "json".equalsIgnoreCase(format) ? "json" : "txt";
        Path p = registryFolder.resolve(tagId.getNamespace());
        // Java's split drops trailing empty strings: "x/" gives ["x"], "/" gives an empty array
        // (the _empty file below), and "" gives [""] (renamed to _empty in the last step).
        String[] parts = tagId.getPath().split("/");
        if (parts.length == 0) {
            return p.resolve("_empty." + ext);
        }
        for (int i = 0; i < parts.length - 1; i++) {
            if (!parts[i].isEmpty()) p = p.resolve(parts[i]);
        }
        String last = parts[parts.length - 1];
        if (last.isEmpty()) last = "_empty";
        return p.resolve(last + "." + ext);
    }

    private static Path resolvePathFile(Path base, String pathString, String extensionWithoutDot) {
        Path p = base;
        // Same splitting rules as resolveTagOutputFile, without the namespace level: "a/b" gives
        // base/a/b.<ext>, and an empty path gives base/_empty.<ext>.
        String[] parts = pathString.split("/");
        if (parts.length == 0) {
            return p.resolve("_empty." + extensionWithoutDot);
        }
        for (int i = 0; i < parts.length - 1; i++) {
            if (!parts[i].isEmpty()) p = p.resolve(parts[i]);
        }
        String last = parts[parts.length - 1];
        if (last.isEmpty()) last = "_empty";
        return p.resolve(last + "." + extensionWithoutDot);
    }

    /**
     * Uses the holder's own key when it has one. Otherwise it looks the value up in the registry,
     * and gives "<unknown>" when the registry has no key for it.
     */
    private static <T> String holderToIdString(Registry<T> registry, Holder<T> holder) {
        return holder.unwrapKey()
                .map(resourceKey -> resourceKey.location().toString())
                .orElseGet(() -> {
                    T value = holder.value();
                    ResourceLocation id = registry.getKey(value);
                    return id != null ? id.toString() : "<unknown>";
                });
    }

    private static byte[] readAllBytes(Resource resource) throws IOException {
        // try-with-resources closes the resource's stream even when reading throws.
        try (InputStream in = resource.open()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns null for JSON that is not an object or whose "type" is missing or not a string.
     * Malformed JSON throws from parseString, and the recipe dump uses that to mark the file
     * invalid.
     */
    private static ResourceLocation extractRecipeTypeId(byte[] jsonBytes) {
        String text = new String(jsonBytes, StandardCharsets.UTF_8);
        JsonElement root = JsonParser.parseString(text);
        if (!root.isJsonObject()) return null;
        JsonObject obj = root.getAsJsonObject();
        JsonElement typeEl = obj.get("type");
        if (typeEl == null || !typeEl.isJsonPrimitive() || !typeEl.getAsJsonPrimitive().isString()) return null;
        return parseResourceLocationCompat(typeEl.getAsString());
    }

    private static ResourceLocation parseResourceLocationCompat(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            // parse throws on ids with characters it does not allow. The fallback then tries
            // tryParse by reflection, and any further failure gives null, so this method never
            // throws.
            return ResourceLocation.parse(value);
        } catch (Throwable ignored) {
            // Fall back to tryParse, looked up reflectively
            try {
                Method m = ResourceLocation.class.getMethod("tryParse", String.class);
                Object out = m.invoke(null, value);
                if (!(out instanceof ResourceLocation rl)) return null;
                return rl;
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }

    /**
     * With pretty-printing off, or when the bytes do not parse as JSON, the original bytes are
     * written unchanged, so no file is lost to formatting.
     */
    private static void writePossiblyPrettyJson(Path out, byte[] bytes, boolean prettyPrint) throws IOException {
        if (!prettyPrint) {
            Files.write(out, bytes);
            return;
        }
        try {
            String text = new String(bytes, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(text);
            Files.write(out, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            Files.write(out, bytes);
        }
    }

    /**
     * Runtime registries are added first and built-in ones after them; ids already seen, compared
     * as strings, are not added again.
     */
    private static List<RegistryTypePath> collectRegistryTypePaths(RegistryAccess registryAccess) {
        Set<String> seen = new LinkedHashSet<>();
        List<RegistryTypePath> out = new ArrayList<>();

        registryAccess.registries().forEach(e -> {
            ResourceLocation registryLocation = e.key().location();
            if (seen.add(registryLocation.toString())) {
                out.add(new RegistryTypePath(registryLocation));
            }
        });

        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
            if (seen.add(id.toString())) {
                out.add(new RegistryTypePath(id));
            }
        }

        // Longest path first, so a tag under a deeper registry path is not captured by a shorter
        // one: with registries at "a" and "a/b", tag "a/b/c" must route to "a/b". Ties are ordered
        // by namespace and path so the order is fixed.
        out.sort(Comparator
                .comparingInt((RegistryTypePath p) -> p.registryKeyId.getPath().length()).reversed()
                .thenComparing(p -> p.registryKeyId.getNamespace())
                .thenComparing(p -> p.registryKeyId.getPath()));

        return out;
    }

    /**
     * Only registry paths are compared, not namespaces, so the first entry in the sorted list wins
     * when two registries share a path.
     */
    private static TagJsonRoute routeTagJson(String noExt, List<RegistryTypePath> registryTypePaths) {
        for (RegistryTypePath typePath : registryTypePaths) {
            String regPath = typePath.registryKeyId.getPath();
            // A file named exactly after the registry path, such as tags/item.json, gets the tag
            // path "_empty".
            if (noExt.equals(regPath)) return new TagJsonRoute(typePath.registryKeyId, "_empty");
            if (noExt.startsWith(regPath + "/")) {
                String remainder = noExt.substring(regPath.length() + 1);
                if (!remainder.isEmpty()) return new TagJsonRoute(typePath.registryKeyId, remainder);
            }
        }
        return null;
    }

    private static String safe(String s) {
        // Lets possibly null config strings print as empty in summaries instead of "null".
        return s == null ? "" : s;
    }

    /**
     * Private so the class cannot be instantiated; everything is used through static methods.
     */
    private ExampleMod() {
    }
}
