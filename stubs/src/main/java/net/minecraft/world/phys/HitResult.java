// Stand-in for the game's HitResult (not the game's code).
package net.minecraft.world.phys;

public abstract class HitResult {}
