// Stand-in for Minecraft's CompoundTag (the game is not served): named tag values, each a String,
// Integer, Double, Boolean, List or CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public Object get(String key) { return values.get(key); }

    public void put(String key, Object value) { values.put(key, value); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() { return values.toString(); }
}
