// Stand-in for the game's Item (not the game's code): a block's item; air's item makes empty stacks.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) { this.id = id; }

    boolean isAirItem() { return id == null; }

    @Override public String toString() { return id == null ? "minecraft:air" : id; }
}
