// Stand-in for the game's Block (not the game's code): its default state, item and description id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    /** The flags that a placement passes to setBlock: update the neighbours and the clients. */
    public static final int UPDATE_ALL = 3;
    private final String name;
    private final BlockState defaultState;
    private final Item item;

    /** The first value of each property is its default. */
    public Block(String name, Property<?>... properties) {
        this.name = name;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        this.defaultState = new BlockState(this, values);
        // Every non-air block gets an item here; in the game some have none.
        this.item = new Item(isAir() ? null : "minecraft:" + name);
    }

    public boolean isAir() { return name.equals("air"); }

    public BlockState defaultBlockState() { return defaultState; }
    public Item asItem() { return item; }
    public String getDescriptionId() { return "block.minecraft." + name; }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override public String toString() { return "Block{minecraft:" + name + "}"; }
}
