// Stand-in for Mojang's DataFixerUpper MapCodec (not served by any registry): one named field of a
// CompoundTag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/**
 * Reads a CompoundTag directly, unlike DataFixerUpper's MapCodec, which goes through DynamicOps
 * and reports failures as DataResult.
 */
public final class MapCodec<A> {
    private final Function<CompoundTag, A> reader;
    private final BiConsumer<CompoundTag, A> writer;

    public MapCodec(Function<CompoundTag, A> reader, BiConsumer<CompoundTag, A> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public A read(CompoundTag tag) { return reader.apply(tag); }

    public void write(CompoundTag tag, A value) { writer.accept(tag, value); }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return new MapCodec<>(tag -> to.apply(read(tag)), (tag, value) -> write(tag, from.apply(value)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
