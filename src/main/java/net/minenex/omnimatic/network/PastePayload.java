/*
 * Defines the paste packet: an anchor position plus a list of entries. Each entry holds a relative
 * offset, a block registry id and an optional tag of block-state properties. encode writes the
 * anchor, then the entry count as a VarInt, then each entry's three offsets, id and tag. decode
 * reads them back in exactly that order, so the two must change together. NetworkHandler registers
 * TYPE and CODEC and acts on decoded payloads on the server.
 */
package net.minenex.omnimatic.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> Server payload carrying the full build list to place. */
public class PastePayload implements CustomPacketPayload {
    /**
     * The id omnimatic:paste identifies this payload on the wire, and the registrar namespace
     * matches it.
     */
    public static final CustomPacketPayload.Type<PastePayload> TYPE =
            new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("omnimatic", "paste"));

    public final BlockPos anchor;
    public final List<BlockEntry> blocks;

    /**
     * The offsets are relative to the anchor and are added with BlockPos.offset on the server. For
     * example, anchor (10, 64, 10) and offset (1, 0, -2) give (11, 64, 8).
     */
    public static class BlockEntry {
        public final int dx, dy, dz;
        public final ResourceLocation id;
        public final CompoundTag props; // optional block state properties (may be null)
        /**
         * Leaves props null, which applyProps treats as the block's default state.
         */
        public BlockEntry(int dx, int dy, int dz, ResourceLocation id) { this(dx, dy, dz, id, null); }
        public BlockEntry(int dx, int dy, int dz, ResourceLocation id, CompoundTag props) {
            this.dx = dx; this.dy = dy; this.dz = dz; this.id = id; this.props = props;
        }
    }

    public PastePayload(BlockPos anchor, List<BlockEntry> blocks) {
        this.anchor = anchor;
        this.blocks = blocks;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<FriendlyByteBuf, PastePayload> CODEC = new StreamCodec<>() {
        @Override
        public PastePayload decode(FriendlyByteBuf buf) {
            BlockPos anchor = buf.readBlockPos();
            // Read before any entry, because it controls how many entries the loop reads.
            int size = buf.readVarInt();
            // Grows with the entries actually read, not with the count the sender claims
            List<BlockEntry> blocks = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                int dx = buf.readVarInt();
                int dy = buf.readVarInt();
                int dz = buf.readVarInt();
                ResourceLocation id = buf.readResourceLocation();
                // A null props written by encode decodes back as null.
                CompoundTag props = buf.readNbt();
                blocks.add(new BlockEntry(dx, dy, dz, id, props));
            }
            return new PastePayload(anchor, blocks);
        }

        @Override
        public void encode(FriendlyByteBuf buf, PastePayload payload) {
            buf.writeBlockPos(payload.anchor);
            // Written ahead of the entries so decode knows how many to read.
            buf.writeVarInt(payload.blocks.size());
            for (BlockEntry e : payload.blocks) {
                // VarInt encoding still round-trips negative offsets, but each one takes five
                // bytes.
                buf.writeVarInt(e.dx);
                buf.writeVarInt(e.dy);
                buf.writeVarInt(e.dz);
                buf.writeResourceLocation(e.id);
                buf.writeNbt(e.props);
            }
        }
    };
}
