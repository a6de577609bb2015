/*
 * Client setup binds the graph renderer to the registered block entity type and makes ClientHooks
 * open GraphConfigScreen for a given block entity. It also sends Services.NETWORK calls to the
 * server as UpdateGraphPayload packets and runs LongReachUse.tick at the end of every client tick.
 */
package com.milelor.calculus.fabric.client;

import com.milelor.calculus.client.LongReachUse;
import com.milelor.calculus.client.render.GraphBlockEntityRenderer;
import com.milelor.calculus.fabric.CalculusFabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

public class CalculusFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // BER registration
        BlockEntityRenderers.register(CalculusFabric.GRAPH_BE, GraphBlockEntityRenderer::new);

        // Open the editor screen for the given graph block entity
        com.milelor.calculus.client.ClientHooks.register(be ->
                Minecraft.getInstance().setScreen(new com.milelor.calculus.client.screen.GraphConfigScreen(be))
        );

        // Client->Server sender
        com.milelor.calculus.platform.Services.NETWORK =
                (pos, cfg) -> ClientPlayNetworking.send(new com.milelor.calculus.network.UpdateGraphPayload(pos, cfg));

        // Long-reach use tick
        ClientTickEvents.END_CLIENT_TICK.register(mc -> LongReachUse.tick());
    }
}
