// Stand-in for Minecraft's Registry (not served by any registry here): entries in registration order, raw ids from 0, bound tags.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final Map<T, Integer> rawIds = new IdentityHashMap<>();
    private final List<HolderSet.Named<T>> tags = new ArrayList<>();

    public Registry(ResourceLocation id) {
        this.key = new ResourceKey<>(id);
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    /** Gives the value the next raw id. */
    public void register(ResourceLocation id, T value) {
        // Registration is never refused here, as this stub has no frozen state. Minecraft's mapped
        // registry throws once it is frozen.
        rawIds.put(value, ids.size());
        ids.add(id);
        byId.put(id, value);
    }

    public void clear() {
        byId.clear();
        ids.clear();
        rawIds.clear();
        tags.clear();
    }

    /** Replaces the tags; ids this registry lacks are left out. */
    public void bindTags(Map<ResourceLocation, ? extends Collection<ResourceLocation>> tagValues) {
        tags.clear();
        tagValues.forEach((tag, values) -> tags.add(new HolderSet.Named<>(new TagKey<>(tag), values.stream()
                .filter(byId::containsKey)
                .map(id -> new Holder<T>(new ResourceKey<>(id), byId.get(id)))
                .toList())));
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public int getId(T value) {
        return rawIds.getOrDefault(value, -1);
    }

    public ResourceLocation getKey(T value) {
        Integer rawId = rawIds.get(value);
        return rawId == null ? null : ids.get(rawId);
    }

    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return tags.stream().map(set -> new Pair<>(set.key(), set));
    }
}
