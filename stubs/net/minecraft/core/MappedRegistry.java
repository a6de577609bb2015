// Stand-in for Minecraft's MappedRegistry (the game is not served): a registry held in two maps.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    /**
     * Unlike Minecraft, which rejects entries once the registry is frozen, this stub never
     * freezes.
     */
    void put(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public @Nullable Identifier getKey(T value) { return byValue.get(value); }

    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override public @Nullable T getValue(Identifier id) { return byId.get(id); }
}
