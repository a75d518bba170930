// Stand-in for Minecraft's ResourceKey (not served by any registry here): the id of a registry or of one of its entries.
package net.minecraft.resources;

/**
 * Unlike Minecraft's, this key holds no registry name.
 */
public record ResourceKey<T>(ResourceLocation location) {
}
