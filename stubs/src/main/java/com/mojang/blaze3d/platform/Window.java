// Stand-in for the game's window (not the game's code): 854x480 at GUI scale 2.
package com.mojang.blaze3d.platform;

/**
 * Fixed sizes, unlike the game's resizable window.
 */
public class Window {
    public int getWidth() { return 854; }
    public int getHeight() { return 480; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
