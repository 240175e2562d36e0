// Stand-in for the game's EndTag (not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    @Override public byte getId() { return TAG_END; }
    @Override public void write(DataOutput out) {}
    @Override public Tag copy() { return this; }
    @Override public String toString() { return "END"; }
}
