// Stand-in for the game's Player (not the game's code): position, look, game mode and inventory.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final Inventory inventory;
    public double x = 0.5, y = 64, z = 0.5;
    /** Yaw 0 looks south; pitch above 0 looks down. */
    public float yRot = 0, xRot = 0;
    public boolean creative = false;

    protected Player(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return creative; }
    /** Survival and creative, the stand-in's only game modes, both build. */
    public boolean mayBuild() { return true; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /**
     * The eye height stays at 1.62 here; the game lowers it while crouching.
     */
    public Vec3 getEyePosition(float partialTick) { return new Vec3(x, y + 1.62, z); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
