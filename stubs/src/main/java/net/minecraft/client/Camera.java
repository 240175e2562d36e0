// Stand-in for the game's Camera (not the game's code): at the player's eye.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Always the eye. The game's camera moves away in third person.
     */
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getEyePosition(1.0f) : Vec3.ZERO;
    }
}
