/*
 * Holds every setting of the dumper as a tree of public fields that Gson maps to and from a
 * pretty-printed JSON file in the game folder's config directory. load is the entry point. It
 * reads the file or creates it, repairs null sections and empty rule lists through
 * applyDefaultsIfMissing, and writes the repaired result back, so the file on disk gains any
 * section that was missing. The two rule lists are built by defaultDataRules and defaultAssetRules
 * through the rule helper. Errors inside load never escape; the caller then gets a default
 * instance.
 */
package com.elvitec.registry_dumper_3000;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main config file (GSON).
 *
 * Folder:
 * - <gamefolder>/config/registry_dumper_3000.json
 */
public final class RegistryDumperConfig {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Restored to "1.0.0" only when the file sets it to null; load does not compare it against
     * anything.
     */
    public String configVersion = "1.0.0";

    /**
     * Each section starts non-null here. For keys absent from the file, Gson keeps these initial
     * values because it builds the object through the implicit no-arg constructor. A section given
     * as null in the file is refilled by applyDefaultsIfMissing.
     */
    public General general = new General();
    public Triggers triggers = new Triggers();
    public Paths paths = new Paths();

    public RegistryDump registry = new RegistryDump();
    public TagDump tags = new TagDump();
    public RecipeDump recipes = new RecipeDump();

    public ResourceDump resources = new ResourceDump();
    public AssetDump assets = new AssetDump();

    public Reports reports = new Reports();
    public Performance performance = new Performance();

    public static final class General {
        /** Root output folder name. */
        public String dumpRootFolderName = "dump";

        /** Per session guard. */
        public boolean runOncePerSession = true;
    }

    public static final class Triggers {
        /** Reload the config when the client starts. */
        public boolean reloadConfigOnClientStart = true;

        /** Reload the config when the server starts. */
        public boolean reloadConfigOnServerStart = true;

        /** Default: true */
        public boolean dumpBuiltInRegistriesOnClientStart = true;

        /** Default: true */
        public boolean dumpAssetsOnClientStart = true;
    }

    public static final class Paths {
        public String registryBuiltInRoot = "registry_builtin";
        public String registryRuntimeRoot = "registry_runtime";

        public String rawTagsRoot = "tags";
        public String expandedRuntimeTagsRoot = "registry_tags_expanded";

        public String rawRecipesRoot = "recipes";

        public String rawDataFoldersRoot = "data_raw";
        public String rawAssetsFoldersRoot = "assets_raw";

        public String unknownTagTypeFolderName = "_unknown_tag_type";
        public String unknownRecipeTypeFolderName = "_unknown_recipe_type";
        public String invalidJsonFolderName = "_invalid_json";

        public String errorsFolderName = "_errors";
    }

    public static final class RegistryDump {
        public boolean builtInRegistriesEnabled = true;
        public boolean runtimeRegistriesEnabled = true;

        public String builtInRegistryDumpFormat = "txt";
        public String runtimeRegistryDumpFormat = "txt";

        public boolean includeEntryClassNames = true;
    }

    public static final class TagDump {
        public boolean rawTagJsonsEnabled = true;

        public boolean expandedRuntimeTagsEnabled = true;

        /** Prettify raw tag json copies on disk. */
        public boolean prettyPrintRawTagJsons = false;

        public String expandedRuntimeTagsFormat = "txt";
    }

    public static final class RecipeDump {
        public boolean rawRecipeJsonsEnabled = true;

        /** Prettify raw recipe json copies on disk. */
        public boolean prettyPrintRawRecipeJsons = false;
    }

    public static final class ResourceDump {
        /** Master switch for DATA dumping. */
        public boolean enabled = true;

        public boolean dumpUnknownTopLevelDataFolders = true;

        public boolean prettyPrintJsonInGenericRawDumps = false;

        public boolean prettyPrintUnknownJson = false;

        /**
         * Mutable list so it can be changed after loading. If the file sets it to null,
         * applyDefaultsIfMissing restores these two entries, but an empty list is kept as written.
         */
        public List<String> unknownDataAllowedExtensions = new ArrayList<>(Arrays.asList(".json", ".mcfunction"));

        /**
         * An empty or null list in the file is replaced by the full default list, so turning rules
         * off means setting enabled to false on each rule or using the enabled switch above.
         */
        public List<ResourceRule> dataRules = defaultDataRules();
    }

    public static final class AssetDump {
        /** Master switch for ASSET dumping. */
        public boolean enabled = false;

        public boolean dumpUnknownTopLevelAssetFolders = false;

        public List<String> unknownAssetAllowedExtensions = new ArrayList<>(Arrays.asList(
                ".json", ".png", ".mcmeta", ".ogg", ".vsh", ".fsh"
        ));

        public List<ResourceRule> assetRules = defaultAssetRules();
    }

    public static final class Reports {
        public boolean writeGlobalSummary = true;
        public boolean writePerRuleSummaries = true;
        public boolean printStackTracesToConsole = true;
    }

    public static final class Performance {
        /** If true, use listResourceStacks when available. */
        public boolean tryListResourceStacksWhenAvailable = false;
    }

    /**
     * Maps one resource path prefix to an output subfolder, limited to the listed extensions.
     * Several rules may share a prefix or an output folder and differ only by extension.
     */
    public static final class ResourceRule {
        public String name = "";
        public boolean enabled = true;

        /** Source path prefix. */
        public String sourcePrefix = "";

        /** Output subfolder. */
        public String outputFolder = "";

        /** File extensions, each with a leading '.'. */
        public List<String> extensions = new ArrayList<>();

        /** Optional raw resource-stack dump knob. */
        public boolean dumpResourceStacks = false;

        /**
         * Lets Gson build rules through this constructor, so a rule in the file that leaves out a
         * key keeps the field default for it.
         */
        public ResourceRule() {
        }

        /**
         * Stores the given list as is; the rule helper passes a fresh ArrayList for each rule, so
         * no two default rules share one.
         */
        public ResourceRule(String name, boolean enabled, String sourcePrefix, String outputFolder, List<String> extensions) {
            this.name = name;
            this.enabled = enabled;
            this.sourcePrefix = sourcePrefix;
            this.outputFolder = outputFolder;
            this.extensions = extensions;
        }
    }

    /**
     * With no file, defaults are written and returned. With a readable file, its values are
     * repaired and written back. On any Throwable, defaults are returned, and writing them over
     * the same path is attempted with any error swallowed.
     */
    public static RegistryDumperConfig load() {
        Path path = defaultConfigPath();

        try {
            // Creates the config folder before anything else; a failure here lands in the outer
            // catch and yields defaults.
            Files.createDirectories(path.getParent());

            if (!Files.exists(path)) {
                RegistryDumperConfig def = new RegistryDumperConfig();
                def.applyDefaultsIfMissing();
                def.save(path);
                return def;
            }

            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty or whitespace-only file, which the next check
                // turns into a default instance.
                RegistryDumperConfig cfg = GSON.fromJson(r, RegistryDumperConfig.class);
                if (cfg == null) {
                    cfg = new RegistryDumperConfig();
                }
                // Writing back after the repair adds any section or rule list that was missing, so
                // the file then shows every setting.
                cfg.applyDefaultsIfMissing();
                try {
                    cfg.save(path);
                } catch (IOException ignored) {
                    // A file that can't be written back (read-only) still gives the settings read.
                }
                return cfg;
            }
        } catch (Throwable t) {
            // Reached for malformed JSON, which Gson reports as a runtime exception, as well as
            // for IO errors.
            RegistryDumperConfig fallback = new RegistryDumperConfig();
            fallback.applyDefaultsIfMissing();
            try {
                fallback.save(path);
            } catch (Throwable ignored) {
            }
            return fallback;
        }
    }

    /**
     * Writes to the default path; unlike load, errors reach the caller.
     */
    public void save() throws IOException {
        save(defaultConfigPath());
    }

    /**
     * Replaces the whole file with the current field values, since newBufferedWriter truncates an
     * existing file; missing parent folders are created first.
     */
    public void save(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(this, w);
        }
    }

    /**
     * Resolves to <gamefolder>/config/registry_dumper_3000.json using Architectury's game folder;
     * load and save() both use it.
     */
    public static Path defaultConfigPath() {
        return Platform.getGameFolder()
                .resolve("config")
                .resolve("registry_dumper_3000.json");
    }

    /**
     * Only fixes null sections and null or empty lists one level down; it does not look inside
     * individual rules. Running it again on a repaired instance changes nothing.
     */
    public void applyDefaultsIfMissing() {
        if (configVersion == null) {
            configVersion = "1.0.0";
        }

        if (general == null) general = new General();
        if (triggers == null) triggers = new Triggers();
        if (paths == null) paths = new Paths();

        if (registry == null) registry = new RegistryDump();
        if (tags == null) tags = new TagDump();
        if (recipes == null) recipes = new RecipeDump();

        if (resources == null) resources = new ResourceDump();
        if (assets == null) assets = new AssetDump();

        if (reports == null) reports = new Reports();
        if (performance == null) performance = new Performance();

        // Example: "dataRules": [] in the file comes back as every rule from defaultDataRules.
        if (resources.dataRules == null || resources.dataRules.isEmpty()) {
            resources.dataRules = defaultDataRules();
        }
        if (assets.assetRules == null || assets.assetRules.isEmpty()) {
            assets.assetRules = defaultAssetRules();
        }

        // Unlike the rule lists, an empty extension list is kept; only null is replaced.
        if (resources.unknownDataAllowedExtensions == null) {
            resources.unknownDataAllowedExtensions = new ArrayList<>(Arrays.asList(".json", ".mcfunction"));
        }

        if (assets.unknownAssetAllowedExtensions == null) {
            assets.unknownAssetAllowedExtensions = new ArrayList<>(Arrays.asList(".json", ".png", ".mcmeta", ".ogg", ".vsh", ".fsh"));
        }
    }

    /**
     * Builds a new list on each call, so each config instance owns its own rules. The first two
     * rules start disabled; raw recipes and tags also have their own switches in RecipeDump and
     * TagDump.
     */
    private static List<ResourceRule> defaultDataRules() {
        List<ResourceRule> rules = new ArrayList<>();

        rules.add(rule("Recipes (raw, generic fallback)", false, "recipe", "recipes_generic", ".json"));
        rules.add(rule("Tags (raw, generic fallback)", false, "tags", "tags_generic", ".json"));

        rules.add(rule("Loot tables", true, "loot_table", "loot_tables", ".json"));
        rules.add(rule("Predicates", true, "predicate", "predicates", ".json"));
        rules.add(rule("Item modifiers", true, "item_modifier", "item_modifiers", ".json"));
        rules.add(rule("Advancements", true, "advancement", "advancements", ".json"));
        rules.add(rule("Functions", true, "function", "functions", ".mcfunction"));

        // For these rules the output subfolder mirrors the source prefix, so worldgen/biome files
        // land under worldgen/biome.
        rules.add(rule("Worldgen biome", true, "worldgen/biome", "worldgen/biome", ".json"));
        rules.add(rule("Worldgen configured_feature", true, "worldgen/configured_feature", "worldgen/configured_feature", ".json"));
        rules.add(rule("Worldgen placed_feature", true, "worldgen/placed_feature", "worldgen/placed_feature", ".json"));
        rules.add(rule("Worldgen configured_carver", true, "worldgen/configured_carver", "worldgen/configured_carver", ".json"));
        rules.add(rule("Worldgen structure", true, "worldgen/structure", "worldgen/structure", ".json"));
        rules.add(rule("Worldgen structure_set", true, "worldgen/structure_set", "worldgen/structure_set", ".json"));
        rules.add(rule("Worldgen template_pool", true, "worldgen/template_pool", "worldgen/template_pool", ".json"));
        rules.add(rule("Worldgen processor_list", true, "worldgen/processor_list", "worldgen/processor_list", ".json"));
        rules.add(rule("Worldgen noise", true, "worldgen/noise", "worldgen/noise", ".json"));
        rules.add(rule("Worldgen noise_settings", true, "worldgen/noise_settings", "worldgen/noise_settings", ".json"));
        rules.add(rule("Worldgen density_function", true, "worldgen/density_function", "worldgen/density_function", ".json"));
        rules.add(rule("Worldgen world_preset", true, "worldgen/world_preset", "worldgen/world_preset", ".json"));
        rules.add(rule("Worldgen flat_level_generator_preset", true, "worldgen/flat_level_generator_preset", "worldgen/flat_level_generator_preset", ".json"));
        rules.add(rule("Worldgen multi_noise_biome_source_parameter_list", true, "worldgen/multi_noise_biome_source_parameter_list", "worldgen/multi_noise_biome_source_parameter_list", ".json"));

        rules.add(rule("Dimension", true, "dimension", "dimension", ".json"));
        rules.add(rule("Dimension type", true, "dimension_type", "dimension_type", ".json"));
        rules.add(rule("Damage type", true, "damage_type", "damage_type", ".json"));
        rules.add(rule("Chat type", true, "chat_type", "chat_type", ".json"));
        rules.add(rule("Trim material", true, "trim_material", "trim_material", ".json"));
        rules.add(rule("Trim pattern", true, "trim_pattern", "trim_pattern", ".json"));
        rules.add(rule("Painting variant", true, "painting_variant", "painting_variant", ".json"));
        rules.add(rule("Instrument", true, "instrument", "instrument", ".json"));
        rules.add(rule("Jukebox song", true, "jukebox_song", "jukebox_song", ".json"));
        rules.add(rule("Banner pattern (optional/version-dependent)", true, "banner_pattern", "banner_pattern", ".json"));

        rules.add(rule("Wolf variant (optional/version-dependent)", true, "wolf_variant", "wolf_variant", ".json"));
        rules.add(rule("Cat variant (optional/version-dependent)", true, "cat_variant", "cat_variant", ".json"));
        rules.add(rule("Frog variant (optional/version-dependent)", true, "frog_variant", "frog_variant", ".json"));

        // The Forge and NeoForge prefixes are separate rules, and both are enabled.
        rules.add(rule("Forge loot modifiers", true, "forge/loot_modifiers", "forge/loot_modifiers", ".json"));
        rules.add(rule("NeoForge loot modifiers", true, "neoforge/loot_modifiers", "neoforge/loot_modifiers", ".json"));

        rules.add(rule("Forge biome_modifier", true, "forge/biome_modifier", "forge/biome_modifier", ".json"));
        rules.add(rule("NeoForge biome_modifier", true, "neoforge/biome_modifier", "neoforge/biome_modifier", ".json"));

        rules.add(rule("Forge structure_modifier", true, "forge/structure_modifier", "forge/structure_modifier", ".json"));
        rules.add(rule("NeoForge structure_modifier", true, "neoforge/structure_modifier", "neoforge/structure_modifier", ".json"));

        return rules;
    }

    /**
     * All asset rules start enabled, while the enabled switch in AssetDump starts off.
     */
    private static List<ResourceRule> defaultAssetRules() {
        List<ResourceRule> rules = new ArrayList<>();

        rules.add(rule("Lang", true, "lang", "lang", ".json"));
        rules.add(rule("Models", true, "models", "models", ".json"));
        rules.add(rule("Blockstates", true, "blockstates", "blockstates", ".json"));

        // Both texture rules read the textures prefix and split by extension: .png goes to
        // textures and .mcmeta to textures_meta.
        rules.add(rule("Textures PNG", true, "textures", "textures", ".png"));
        rules.add(rule("Textures MCMeta", true, "textures", "textures_meta", ".mcmeta"));

        // Its prefix names a single file, sounds.json, rather than a folder; its output goes to
        // sounds_json.
        rules.add(rule("sounds.json", true, "sounds.json", "sounds_json", ".json"));
        rules.add(rule("Sounds OGG", true, "sounds", "sounds", ".ogg"));

        rules.add(rule("Font", true, "font", "font", ".json"));
        // The three shader rules share prefix and output folder and differ only in extension.
        rules.add(rule("Shaders JSON", true, "shaders", "shaders", ".json"));
        rules.add(rule("Shaders VSH", true, "shaders", "shaders", ".vsh"));
        rules.add(rule("Shaders FSH", true, "shaders", "shaders", ".fsh"));
        rules.add(rule("Post effects", true, "post_effect", "post_effect", ".json"));

        rules.add(rule("Particles", true, "particles", "particles", ".json"));
        rules.add(rule("Atlases", true, "atlases", "atlases", ".json"));
        rules.add(rule("Items (asset conventions)", true, "items", "items", ".json"));

        return rules;
    }

    /**
     * Copies the varargs into a mutable ArrayList so the rule's list can be edited later. For
     * example, rule("Font", true, "font", "font", ".json") yields extensions [".json"].
     */
    private static ResourceRule rule(String name, boolean enabled, String sourcePrefix, String outputFolder, String... exts) {
        return new ResourceRule(name, enabled, sourcePrefix, outputFolder, new ArrayList<>(Arrays.asList(exts)));
    }
}
