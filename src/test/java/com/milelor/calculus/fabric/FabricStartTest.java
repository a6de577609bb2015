/*
 * Launches Fabric and checks that the graph block, its item and its block entity type are
 * registered under one id. It also checks that the main creative tab lists only the graph item,
 * that a server receiver exists for the update payload, and that a renderer provider exists. It
 * then places the block in a local world and opens the graph screen through ClientHooks rather
 * than by a use.
 */
package com.milelor.calculus.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.ClientHooks;
import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.network.UpdateGraphPayload;
import com.milelor.calculus.platform.Services;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class FabricStartTest {
    @Test
    void startRegistersTheGraphAndItsClientParts() {
        FabricLauncher.launch();
        Identifier id = Identifier.fromNamespaceAndPath("calculus", "graph_block");
        // assertSame demands that the registry hold the very instance Services exposes, not an
        // equal one.
        assertSame(Services.REGISTRY.graphBlock(), BuiltInRegistries.BLOCK.getValue(id));
        assertSame(Services.REGISTRY.graphItem(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(Services.REGISTRY.graphBlockEntityType(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        // The creative tab must list exactly the one graph item.
        assertEquals(java.util.List.of(Services.REGISTRY.graphItem()), BuiltInRegistries.CREATIVE_MODE_TAB
                .getValue(Identifier.fromNamespaceAndPath("calculus", "main")).getDisplayItems());
        assertNotNull(ServerPlayNetworking.receiver(UpdateGraphPayload.TYPE));
        assertNotNull(BlockEntityRenderers.getProvider(Services.REGISTRY.graphBlockEntityType()));

        Minecraft mc = Minecraft.getInstance();
        var server = mc.startLocalWorld();
        BlockPos pos = new BlockPos(1, 64, 1);
        server.overworld().setBlock(pos, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        // The client-level block entity is passed straight to the hook, so this only checks that
        // the hook opens the graph screen.
        ClientHooks.openGraphScreen((GraphBlockEntity) mc.level.getBlockEntity(pos));
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
    }
}
