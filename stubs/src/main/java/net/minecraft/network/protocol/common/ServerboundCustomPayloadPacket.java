// Stand-in for the game's ServerboundCustomPayloadPacket (not the game's code).
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) {}
