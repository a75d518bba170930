// Stand-in for Minecraft's RegistryAccess (not served by any registry here): the registries a server holds.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final List<Registry<?>> registries;

    public RegistryAccess(List<Registry<?>> registries) {
        this.registries = List.copyOf(registries);
    }

    public Stream<RegistryEntry<?>> registries() {
        return registries.stream().map(RegistryAccess::entry);
    }

    private static <T> RegistryEntry<T> entry(Registry<T> registry) {
        return new RegistryEntry<>(registry.key(), registry);
    }

    public record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }
}
