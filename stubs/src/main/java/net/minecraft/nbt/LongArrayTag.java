// Stand-in for the game's LongArrayTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    /**
     * Gives [L;[1, 2]], where the game writes [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(data) + "]"; }
}
