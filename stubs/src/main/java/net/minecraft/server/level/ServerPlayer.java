// Stand-in for the game's ServerPlayer (not the game's code): the integrated server's player.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, Inventory inventory) {
        super(inventory);
        this.level = level;
    }

    public ServerLevel serverLevel() { return level; }
}
