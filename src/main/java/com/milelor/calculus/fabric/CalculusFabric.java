/*
 * Sets up the graph block on Fabric: at mod start it registers the block, its item, a block entity
 * type bound to that block and a creative tab that lists the item, and it points the shared
 * registry service at these objects. It also registers a serverbound payload. The payload's
 * receiver checks the sender's level, whether the target is loaded, the sender's distance and
 * their right to use blocks there before writing the sent config into the graph block entity at
 * that position.
 */
package com.milelor.calculus.fabric;

import com.milelor.calculus.Calculus;
import com.milelor.calculus.block.GraphBlock;
import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.network.UpdateGraphPayload;

import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

public class CalculusFabric implements ModInitializer {
    // Keys
    public static final ResourceKey<Block> GRAPH_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, Calculus.id("graph_block"));
    /**
     * The block and the item share the id graph_block but live in separate registries, so the two
     * keys do not clash.
     */
    public static final ResourceKey<Item> GRAPH_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, Calculus.id("graph_block"));

    // Block + its item (note the .setId(KEY) inside properties)
    public static final Block GRAPH_BLOCK = new GraphBlock(BlockBehaviour.Properties.of()
            .setId(GRAPH_BLOCK_KEY)
            .strength(1.5F, 6.0F)
            .sound(SoundType.STONE)
            .lightLevel(blockState -> 5));

    public static final BlockItem GRAPH_ITEM = new BlockItem(GRAPH_BLOCK,
            new Item.Properties().setId(GRAPH_ITEM_KEY));

    /**
     * Assigned only in onInitialize and null before then, so the registry helper and the client
     * renderer must read it after that point.
     */
    public static BlockEntityType<GraphBlockEntity> GRAPH_BE;

    // Creative tab
    public static final ResourceKey<CreativeModeTab> TAB_KEY =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Calculus.id("main"));

    @Override
    public void onInitialize() {
        // Lets shared code reach the block, item and block entity type through
        // CalculusRegistryFabric's getters.
        com.milelor.calculus.platform.Services.REGISTRY = new CalculusRegistryFabric();
        // Register block, item, and BE type
        Registry.register(BuiltInRegistries.BLOCK, Calculus.id("graph_block"), GRAPH_BLOCK);
        Registry.register(BuiltInRegistries.ITEM, Calculus.id("graph_block"), GRAPH_ITEM);

        // The factory builds a GraphBlockEntity, and the type is valid only on GRAPH_BLOCK.
        GRAPH_BE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Calculus.id("graph_block"),
                new BlockEntityType<>(GraphBlockEntity::new, Set.of(GRAPH_BLOCK))
        );

        // Register creative tab
        var tab = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .icon(() -> new ItemStack(GRAPH_ITEM))
                .title(Component.translatable("itemGroup.calculus"))
                .displayItems((ctx, output) -> output.accept(GRAPH_ITEM))
                .build();
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY, tab);

        PayloadTypeRegistry.serverboundPlay().register(UpdateGraphPayload.TYPE, UpdateGraphPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(UpdateGraphPayload.TYPE, (payload, ctx) -> {
            // Fabric calls receivers on the network thread, so all world access is moved onto the
            // server thread.
            ctx.server().execute(() -> {
                if (!(ctx.player().level() instanceof ServerLevel lvl)) return;
                BlockPos pos = payload.pos();
                // Positions in unloaded chunks are dropped instead of being loaded for the edit.
                if (!lvl.isLoaded(pos)) return;
                // Only a player within long reach of the graph, who may use blocks there, edits it.
                double distance = ctx.player().getEyePosition().distanceTo(Vec3.atCenterOf(pos));
                if (distance > UpdateGraphPayload.MAX_EDIT_DISTANCE || !lvl.mayInteract(ctx.player(), pos)) return;
                BlockEntity be = lvl.getBlockEntity(pos);
                // If the position holds no block entity or a different kind, the payload is
                // ignored without any reply.
                if (be instanceof GraphBlockEntity gbe) {
                    gbe.setConfig(payload.config());
                }
            });
        });
    }
}
