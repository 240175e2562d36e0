// Stand-in for NeoForge's PayloadRegistrar (not NeoForge's code): keeps each payload type's codec and server handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private final Map<ResourceLocation, Registration<?>> serverbound;

    public PayloadRegistrar(Map<ResourceLocation, Registration<?>> serverbound) { this.serverbound = serverbound; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        serverbound.put(type.id(), new Registration<>(codec, handler));
        return this;
    }
}
