// Stand-in for the game's ItemStack (not the game's code): an item and a count.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item(null), 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return isEmpty() ? EMPTY.item : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public boolean isEmpty() { return item.isAirItem() || count <= 0; }
    public void shrink(int amount) { count -= amount; }
    /**
     * Always 64 here; in the game the maximum depends on the item.
     */
    public int getMaxStackSize() { return 64; }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
