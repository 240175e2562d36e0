// Stand-in for the game's BuiltInRegistries (not the game's code): the block registry alone.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>("minecraft:air", Blocks::bootstrap);
}
