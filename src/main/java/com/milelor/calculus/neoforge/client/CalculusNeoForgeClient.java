/*
 * Connects the client to the shared code once client setup runs. Opening a graph block entity
 * shows its configuration screen. The network service sends each update to the server as an
 * UpdateGraphPayload, and LongReachUse.tick runs after every client tick. The block entity
 * renderer is attached during renderer registration, using the block entity type from the common
 * entry point.
 */
package com.milelor.calculus.neoforge.client;

import com.milelor.calculus.client.ClientHooks;
import com.milelor.calculus.client.LongReachUse;
import com.milelor.calculus.client.render.GraphBlockEntityRenderer;
import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.neoforge.CalculusNeoForge;
import com.milelor.calculus.network.UpdateGraphPayload;
import com.milelor.calculus.platform.Services;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side bootstrap for NeoForge. Binds the configuration-screen hook,
 * network service, long-reach use tick and BlockEntity renderer.
 */
@Mod(value = "calculus", dist = Dist.CLIENT)
public final class CalculusNeoForgeClient {

    public CalculusNeoForgeClient(IEventBus modBus) {
        modBus.addListener(this::onClientSetup);
        // Both listeners go on the mod bus, which fires setup and renderer registration.
        modBus.addListener(this::onRegisterRenderers);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        ClientHooks.register(be -> Minecraft.getInstance().setScreen(new GraphConfigScreen(be)));

        // Services.NETWORK is assigned only here, so common code can send updates only after
        // client setup. Each call wraps the position and config in one payload.
        Services.NETWORK = (pos, cfg) ->
                ClientPacketDistributor.sendToServer(new UpdateGraphPayload(pos, cfg));

        // This listener goes on the game event bus, not the mod bus passed to the constructor.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                e -> LongReachUse.tick());
    }

    private void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CalculusNeoForge.GRAPH_BE.get(),
                GraphBlockEntityRenderer::new);
    }
}
