// Stand-in for the game's ServerLevel (not the game's code): stores and prints each block set.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel(Map<BlockPos, BlockState> blocks) { super(blocks); }

    /** Singleplayer has no spawn protection for its player, so only the default world border limits it. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29_999_984 && Math.abs(pos.getZ()) < 29_999_984;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        System.out.println("[world] " + pos + " " + state);
        // Always true here; the game's setBlock returns false when nothing changed.
        return true;
    }
}
