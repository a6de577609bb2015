// Stand-in for Mojang's DataFixerUpper Codec (not served by any registry): encodes a value to a
// tag value (String, Integer, Double, Boolean, List or CompoundTag) and decodes it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;

public interface Codec<A> {
    Object encode(A value);

    /** Throws IllegalArgumentException when the tag is not of this codec's kind. */
    A decode(Object tag);

    Codec<Boolean> BOOL = of(Boolean.class);
    Codec<String> STRING = of(String.class);
    Codec<Integer> INT = of(Integer.class);
    Codec<Double> DOUBLE = of(Double.class);

    private static <A> Codec<A> of(Class<A> kind) {
        return new Codec<>() {
            @Override public Object encode(A value) { return value; }
            @Override public A decode(Object tag) {
                if (!kind.isInstance(tag)) {
                    throw new IllegalArgumentException("Not a " + kind.getSimpleName() + ": " + tag);
                }
                return kind.cast(tag);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override public Object encode(List<A> value) {
                List<Object> out = new ArrayList<>();
                for (A a : value) out.add(element.encode(a));
                return out;
            }
            @Override public List<A> decode(Object tag) {
                if (!(tag instanceof List<?> list)) throw new IllegalArgumentException("Not a list: " + tag);
                List<A> out = new ArrayList<>();
                for (Object o : list) out.add(element.decode(o));
                return List.copyOf(out);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>(
                tag -> tag.contains(name) ? codec.decode(tag.get(name)) : defaultValue,
                (tag, value) -> tag.put(name, codec.encode(value)));
    }
}
