// Stand-in for the game's NarrationElementOutput (not the game's code).
package net.minecraft.client.gui.narration;

/**
 * Declares no methods, unlike the game's interface.
 */
public interface NarrationElementOutput {}
