// Stand-in for the game's NumericTag (not the game's code): the six number tags share it.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    /**
     * intValue truncates, so a double or float tag of -1.5 gives -1 here, but -2 in the game,
     * which floors.
     */
    public int getAsInt() { return getAsNumber().intValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }

    @Override public Tag copy() { return this; }
    @Override public String toString() { return getAsNumber().toString(); }
    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
}
