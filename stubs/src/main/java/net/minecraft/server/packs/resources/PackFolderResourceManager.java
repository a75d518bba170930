// Stand-in for Minecraft's pack-backed resource manager (not served by any registry here): reads the
// data/ (server) or assets/ (client) tree of each pack folder, <namespace>/<path> below it.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class PackFolderResourceManager implements ResourceManager {
    private final List<Path> packs;
    private final String type;

    /** The packs in load order, so a later pack's copy of a file wins. type is "data" or "assets". */
    public PackFolderResourceManager(List<Path> packs, String type) {
        this.packs = List.copyOf(packs);
        this.type = type;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String prefix, Predicate<ResourceLocation> filter) {
        // Kept in pack walk order; Minecraft's manager returns the ids sorted.
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        listResourceStacks(prefix, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    /** Every pack's copy of each file, first pack first. */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String prefix, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    Path rel = root.relativize(file);
                    if (rel.getNameCount() < 2) continue;
                    String path = rel.subpath(1, rel.getNameCount()).toString().replace(File.separatorChar, '/');
                    ResourceLocation id = ResourceLocation.tryParse(rel.getName(0) + ":" + path);
                    // This is a plain string prefix: unlike Minecraft's folder listing,
                    // "loot_table" also matches files under loot_tables.
                    if (id != null && path.startsWith(prefix) && filter.test(id)) {
                        out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(file));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
