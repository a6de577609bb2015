// Stand-in for Minecraft's BlockEntityType (the game is not served).
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    /** The stand-in level creates block entities through the block (EntityBlock), so neither is kept. */
    public BlockEntityType(Factory<? extends T> factory, Set<Block> validBlocks) {}

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
