// Stand-in for Minecraft's BlockTintSource (the game is not served): a block's tint colour.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);
}
