// Stand-in for the game's ListTag (not the game's code): tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public boolean add(Tag tag) {
        // A tag of another type gives false here; the game's list throws instead.
        if (type == TAG_END) type = tag.getId();
        else if (tag.getId() != type) return false;
        return list.add(tag);
    }

    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }
    public byte getElementType() { return type; }

    public int getInt(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag t ? t : new CompoundTag();
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public Tag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }
    /**
     * Gives [1, 2], where the game writes [1,2].
     */
    @Override public String toString() { return list.toString(); }
}
