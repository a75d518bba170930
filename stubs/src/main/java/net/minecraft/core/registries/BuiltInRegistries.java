// Stand-in for Minecraft's BuiltInRegistries (not served by any registry here): the registry of the built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceLocation.parse("minecraft:root"));

    private BuiltInRegistries() {
    }
}
