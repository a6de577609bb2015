// Stand-in for NeoForge's ClientPacketDistributor (the loader is not served): a payload sent to the
// integrated server is encoded by its registered codec, decoded, and handed to its server handler
// with the server's player.
package net.neoforged.neoforge.client.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload) {
        var type = (CustomPacketPayload.Type<CustomPacketPayload>) payload.type();
        PayloadRegistrar.Registration<CustomPacketPayload> registration = PayloadRegistrar.toServer(type);
        if (registration == null) throw new IllegalStateException("Payload type not registered: " + type.id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        registration.handler().handle(registration.codec().decode(buf), new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                return CompletableFuture.runAsync(task, server);
            }
            @Override public Player player() { return server.player(); }
        });
    }
}
