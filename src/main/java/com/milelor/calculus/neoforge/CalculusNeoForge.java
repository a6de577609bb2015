/*
 * Registers the graph block, its item, its block entity type and a creative tab through deferred
 * registers in the calculus namespace, and sets up the server side of the graph-update channel.
 * The constructor attaches each register to the mod event bus. The holders can be resolved with
 * get() only after those registry events have run. Incoming update payloads are handled on the
 * main thread. The target must be loaded, close to the sender and editable by them before the
 * block entity receives the new config.
 */
package com.milelor.calculus.neoforge;

import com.milelor.calculus.block.GraphBlock;
import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.network.UpdateGraphPayload;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge mod entry point. Registers Calculus's block, block entity and
 * the {@link UpdateGraphPayload} networking channel.
 */
@Mod("calculus")
public class CalculusNeoForge {

    /**
     * Each register fills its registry only once the constructor attaches it to the mod bus. The
     * entries are static so they are declared before that call.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("calculus");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("calculus");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "calculus");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "calculus");

    /**
     * Hardness 1.5, blast resistance 6.0, and a light level of 5 for every state, since the lambda
     * ignores its argument.
     */
    public static final DeferredBlock<GraphBlock> GRAPH_BLOCK =
            BLOCKS.registerBlock("graph_block",
                    GraphBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.STONE)
                            .lightLevel(s -> 5));

    public static final DeferredItem<BlockItem> GRAPH_ITEM =
            ITEMS.registerSimpleBlockItem(GRAPH_BLOCK);

    /**
     * The supplier defers GRAPH_BLOCK.get() until this type is actually built. The type accepts
     * only the graph block as a holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GraphBlockEntity>> GRAPH_BE =
            BLOCK_ENTITIES.register("graph_block",
                    () -> new BlockEntityType<>(GraphBlockEntity::new, Set.of(GRAPH_BLOCK.get())));

    /**
     * The tab lists only the graph item and uses it as its icon. Its title is resolved from the
     * translation key.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(GRAPH_ITEM.get()))
                    .title(Component.translatable("itemGroup.calculus"))
                    .displayItems((ctx, output) -> output.accept(GRAPH_ITEM.get()))
                    .build());

    public CalculusNeoForge(IEventBus bus) {
        // The NeoForge-backed helper is published to shared code before the registers are
        // attached, so Services.REGISTRY is set from the start.
        com.milelor.calculus.platform.Services.REGISTRY = new CalculusRegistryNeoForge();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        TABS.register(bus);
        // Payload handlers are registered through a mod-bus event, so only the listener can be
        // attached here.
        bus.addListener(CalculusNeoForge::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("calculus").versioned("1");
        // Only the client-to-server direction is registered, so the server never sends this
        // payload back.
        registrar.playToServer(UpdateGraphPayload.TYPE, UpdateGraphPayload.STREAM_CODEC,
                CalculusNeoForge::handleUpdateGraph);
    }

    private static void handleUpdateGraph(UpdateGraphPayload payload, IPayloadContext ctx) {
        // The level must not be touched from the network thread, so the edit runs as queued work
        // on the main thread.
        ctx.enqueueWork(() -> {
            // Any level that is not a server level leaves the payload ignored.
            if (ctx.player().level() instanceof ServerLevel lvl) {
                BlockPos pos = payload.pos();
                // Unloaded positions are dropped before any block-entity lookup.
                if (!lvl.isLoaded(pos)) return;
                // Only a player within long reach of the graph, who may use blocks there, edits it.
                double distance = ctx.player().getEyePosition().distanceTo(Vec3.atCenterOf(pos));
                // For example, an eye 200 blocks from the centre passes, while one at 258 is
                // rejected. mayInteract also rejects positions the player is not allowed to
                // modify.
                if (distance > UpdateGraphPayload.MAX_EDIT_DISTANCE || !lvl.mayInteract(ctx.player(), pos)) return;
                var be = lvl.getBlockEntity(pos);
                // If the position holds a different block entity, or none, the payload is dropped.
                if (be instanceof GraphBlockEntity gbe) {
                    // The config is handed over whole. The codec has already capped its list sizes
                    // and string lengths.
                    gbe.setConfig(payload.config());
                }
            }
        });
    }
}
