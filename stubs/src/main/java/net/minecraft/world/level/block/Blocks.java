// Stand-in for the game's Blocks (not the game's code): the stand-in's fourteen blocks, with the game's ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.properties.Property;

public class Blocks {
    private static final String[] FACINGS = {"north", "south", "west", "east"};

    public static final Block AIR = register(new Block("air"));
    public static final Block STONE = register(new Block("stone"));
    public static final Block DIRT = register(new Block("dirt"));
    public static final Block OAK_PLANKS = register(new Block("oak_planks"));
    public static final Block GLASS = register(new Block("glass"));
    public static final Block OAK_LOG = register(new Block("oak_log", Property.named("axis", "y", "x", "z")));
    /**
     * The game's stairs also carry shape and waterlogged properties, which this stub leaves out.
     */
    public static final Block OAK_STAIRS = register(new Block("oak_stairs",
            Property.named("facing", FACINGS), Property.named("half", "bottom", "top")));
    public static final Block OAK_FENCE = register(new Block("oak_fence",
            Property.bool("north"), Property.bool("east"), Property.bool("south"), Property.bool("west")));
    /**
     * The game's door also has a powered property, left out here.
     */
    public static final Block OAK_DOOR = register(new Block("oak_door", Property.named("facing", FACINGS),
            Property.named("half", "lower", "upper"), Property.named("hinge", "left", "right"), Property.bool("open")));
    public static final Block OAK_SIGN = register(new Block("oak_sign", Property.range("rotation", 0, 15)));
    public static final Block COBBLESTONE = register(new Block("cobblestone"));
    public static final Block SAND = register(new Block("sand"));
    public static final Block GRAVEL = register(new Block("gravel"));
    public static final Block BRICKS = register(new Block("bricks"));

    private static Block register(Block block) {
        return BuiltInRegistries.BLOCK.register("minecraft:" + block.getDescriptionId().substring("block.minecraft.".length()), block);
    }

    /** Loading this class registers the blocks. */
    public static void bootstrap() {}
}
