// Stand-in for the game's ClientPacketListener (not the game's code): each payload crosses its codec to the integrated server's handler.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payloads are encoded and decoded in place, and enqueueWork runs the task at once on the calling
 * thread, so the handler's work is done when send returns; in the game it waits for the server's
 * main thread.
 */
public class ClientPacketListener {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> serverbound;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Map<ResourceLocation, PayloadRegistrar.Registration<?>> serverbound, ServerPlayer serverPlayer) {
        this.serverbound = serverbound;
        this.serverPlayer = serverPlayer;
    }

    public void send(ServerboundCustomPayloadPacket packet) {
        PayloadRegistrar.Registration<?> registration = serverbound.get(packet.payload().type().id());
        if (registration == null) throw new IllegalStateException("Unknown payload " + packet.payload().type().id());
        deliver(registration, packet.payload());
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            @Override public Player player() { return serverPlayer; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
        });
    }
}
