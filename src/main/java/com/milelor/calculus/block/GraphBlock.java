/*
 * Handles player clicks on the graph block and creates its block entity. A sneaking empty-hand
 * click cycles the calculus method of function 1 on the server. A plain empty-hand click opens the
 * config screen on the client through ClientHooks. Clicking with a block item sets every
 * function's texture id to that block's registry id, or clears the id when the item is this same
 * block. Both edits go through GraphBlockEntity.setConfig, which saves the change and syncs it to
 * clients.
 */
package com.milelor.calculus.block;

import com.milelor.calculus.Calculus;
import com.milelor.calculus.client.ClientHooks;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class GraphBlock extends Block implements EntityBlock {

    public GraphBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockEntity be = level.getBlockEntity(pos);
        // Returns PASS when there is no block entity here or it is of another type, leaving the
        // click to default handling.
        if (!(be instanceof GraphBlockEntity gbe)) return InteractionResult.PASS;

        if (player.isShiftKeyDown()) {
            // Sneak+right-click: cycle function 1's calculus method.
            if (!level.isClientSide() && !gbe.config().functions().isEmpty()) {
                FunctionLayer fl = gbe.config().functions().get(0);
                CalculusMethod next = fl.method().next();
                // Only function 0 is replaced, with a copy carrying the following method; all
                // other functions stay as they were.
                gbe.setConfig(gbe.config().replaceFunctionAt(0, fl.with(next)));
                if (player instanceof ServerPlayer sp) {
                    // The true flag shows the message on the action bar instead of in chat.
                    sp.sendSystemMessage(Component.literal("Function 1 method: " + next.displayName()), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Without sneaking, the client opens the screen, while the server returns CONSUME and
        // changes nothing.
        if (level.isClientSide()) {
            ClientHooks.openGraphScreen(gbe);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hitResult) {
        // Non-block items and positions without a graph entity return TRY_WITH_EMPTY_HAND, which
        // passes the click on to useWithoutItem.
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof GraphBlockEntity gbe)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client only reports success; the texture change happens on the server and reaches
        // clients through the block update.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        Block held = blockItem.getBlock();
        Identifier heldId = BuiltInRegistries.BLOCK.getKey(held);
        // Right-clicking with the same block as the graph block clears texture.
        boolean clearing = (held == this);
        // An empty string means no texture, and a block with no registry key also gives an empty
        // string; holding stone, for example, gives minecraft:stone.
        String newTextureId = clearing ? "" : (heldId == null ? "" : heldId.toString());
        GraphConfig cfg = gbe.config();
        // The loop works on a copy of the list, and every layer gets the same texture id.
        ArrayList<FunctionLayer> fns = new ArrayList<>(cfg.functions());
        for (int i = 0; i < fns.size(); i++) {
            fns.set(i, fns.get(i).withTextureBlockId(newTextureId));
        }
        // setConfig marks the entity for saving and pushes the new config to nearby clients.
        gbe.setConfig(cfg.withFunctions(fns));
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal(
                    clearing ? "Graph texture cleared" : "Graph texture: " + newTextureId), true);
        }
        Calculus.LOG.debug("Graph @ {} texture set to '{}'", pos, newTextureId);
        return InteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed graph block gets its own entity, which starts with the default config.
        return new GraphBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block is drawn from its block model.
        return RenderShape.MODEL;
    }
}
