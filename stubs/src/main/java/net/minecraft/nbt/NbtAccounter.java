// Stand-in for the game's NbtAccounter (not the game's code): no size limit is kept.
package net.minecraft.nbt;

public final class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
