// Stand-in for Minecraft's TagKey (not served by any registry here): the id of a tag.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's TagKey, this holds no registry key.
 */
public record TagKey<T>(ResourceLocation location) {
}
