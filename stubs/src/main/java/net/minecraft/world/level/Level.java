// Stand-in for the game's Level (not the game's code): one block map, unset positions are air.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    protected final Map<BlockPos, BlockState> blocks;

    protected Level(Map<BlockPos, BlockState> blocks) { this.blocks = blocks; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Every chunk of the one map is loaded; only heights outside the world (-64..319) are not. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= -64 && pos.getY() < 320;
    }
}
