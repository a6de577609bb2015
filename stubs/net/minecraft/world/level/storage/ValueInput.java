// Stand-in for Minecraft's ValueInput (the game is not served): reads a block entity's saved
// values from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    /** Empty when the key is missing or its value does not decode. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!tag.contains(key)) return Optional.empty();
        try {
            return Optional.of(codec.decode(tag.get(key)));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}
