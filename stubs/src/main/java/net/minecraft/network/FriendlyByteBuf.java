// Stand-in for the game's FriendlyByteBuf (not the game's code): the protocol's varints, positions, ids and NBT over a byte array.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** The reader starts at the first byte written so far. */
    private DataInputStream in() {
        // The reader copies the bytes once, on the first read, so anything written after that is
        // never read; the game's buffer reads up to its writer index.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        try {
            while ((value & ~0x7F) != 0) {
                out.writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.writeByte(value);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public int readVarInt() {
        int value = 0;
        try {
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new RuntimeException("VarInt too big");
                byte b = in().readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        try { out.writeLong(pos.asLong()); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public BlockPos readBlockPos() {
        try { return BlockPos.of(in().readLong()); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * No length limit is checked; the game's writeUtf and readUtf throw above 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] utf8 = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        bytes.write(utf8, 0, utf8.length);
        return this;
    }

    public String readUtf() {
        try {
            byte[] utf8 = new byte[readVarInt()];
            in().readFully(utf8);
            return new String(utf8, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeNbt(Tag tag) {
        try { NbtIo.writeAnyTag(tag, out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public CompoundTag readNbt() {
        try {
            Tag tag = NbtIo.readAnyTag(in());
            if (tag instanceof CompoundTag c) return c;
            if (tag.getId() == Tag.TAG_END) return null;
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
