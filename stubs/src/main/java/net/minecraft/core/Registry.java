// Stand-in for Minecraft's Registry: entries by id, in registration order.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        entries.put(id, value);
        ids.put(value, id);
        return value;
    }

    /**
     * Unregistered values give null here; the game's air-defaulted block registry gives air's id.
     */
    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }

    public Stream<T> m_123024_() {
        return entries.values().stream();
    }

    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }
}
