// Stand-in for Minecraft's BlockColors (the game is not served): the tint sources by block; the
// host tints grass with the plains grass colour.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockColors {
    private final Map<Block, BlockTintSource> tints = new HashMap<>();

    public BlockColors() {
        tints.put(Blocks.GRASS_BLOCK, state -> 0x91BD59);
    }

    public @Nullable BlockTintSource getTintSource(BlockState state, int tintIndex) {
        return tintIndex == 0 ? tints.get(state.getBlock()) : null;
    }
}
