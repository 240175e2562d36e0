// Stand-in for the game's player Inventory (not the game's code): 36 main slots, then armour and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();
    private final List<ItemStack> extra = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY);
        for (int i = 0; i < 5; i++) extra.add(ItemStack.EMPTY);
    }

    public int getContainerSize() { return 41; }

    public ItemStack getItem(int slot) { return slot < 36 ? items.get(slot) : extra.get(slot - 36); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack); else extra.set(slot - 36, stack);
    }

    /**
     * Does nothing; the game's inventory counts the change.
     */
    public void setChanged() {}

    /** Fills matching stacks first, then empty slots; returns false when some did not fit. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
                ItemStack here = items.get(slot);
                // Matches by item alone; the game also compares item data and first tries the
                // selected and off-hand stacks.
                if (pass == 0 && !here.isEmpty() && here.getItem() == stack.getItem()) {
                    int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    here.setCount(here.getCount() + moved);
                    stack.shrink(moved);
                } else if (pass == 1 && here.isEmpty()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(slot, new ItemStack(stack.getItem(), moved));
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }
}
