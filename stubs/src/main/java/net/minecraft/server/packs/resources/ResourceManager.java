// Stand-in for Minecraft's ResourceManager (not served by any registry here).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Each file whose path starts with the prefix and that the filter accepts, keyed by its full location. */
    Map<ResourceLocation, Resource> listResources(String prefix, Predicate<ResourceLocation> filter);
}
