// Stand-in for the game's IntArrayTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    /**
     * Gives [I;[1, 2]], where the game writes [I;1,2].
     */
    @Override public String toString() { return "[I;" + Arrays.toString(data) + "]"; }
}
