// Stand-in for the game's ByteArrayTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    /**
     * Gives [B;[1, 2]], where the game writes [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data) + "]"; }
}
