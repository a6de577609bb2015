// Stand-in for Minecraft's BlockHitResult (the game is not served): a ray's hit on a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(BlockPos blockPos, HitResult.Type type) {
        super(type);
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }
}
