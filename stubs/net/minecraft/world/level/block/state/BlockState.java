// Stand-in for Minecraft's BlockState (the game is not served): a block's one state, through which
// the game dispatches a use on the block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /** A player's use on this block: the held item first, then, if the block asks, the empty hand. */
    public InteractionResult use(Level level, Player player, BlockHitResult hit) {
        ItemStack stack = player.getMainHandItem();
        InteractionResult result = stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND
                : block.useItemOn(stack, this, level, hit.getBlockPos(), player, InteractionHand.MAIN_HAND, hit);
        return result == InteractionResult.TRY_WITH_EMPTY_HAND
                ? block.useWithoutItem(this, level, hit.getBlockPos(), player, hit) : result;
    }
}
