// Stand-in for the game's defaulted registry (not the game's code): an unknown id gives the default entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Never freezes, so register still works after the first lookup, where the game's registries
 * refuse new entries once frozen.
 */
public class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Runnable bootstrap;
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public DefaultedRegistry(String defaultKey, Runnable bootstrap) {
        this.defaultKey = ResourceLocation.parse(defaultKey);
        this.bootstrap = bootstrap;
    }

    public <V extends T> V register(String id, V value) {
        ResourceLocation key = ResourceLocation.parse(id);
        byKey.put(key, value);
        keys.put(value, key);
        return value;
    }

    public T get(ResourceLocation id) {
        bootstrap.run();
        T value = id == null ? null : byKey.get(id);
        return value != null ? value : byKey.get(defaultKey);
    }

    public ResourceLocation getKey(T value) {
        bootstrap.run();
        ResourceLocation key = keys.get(value);
        return key != null ? key : defaultKey;
    }
}
