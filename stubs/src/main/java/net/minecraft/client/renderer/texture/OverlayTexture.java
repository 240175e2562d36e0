// Stand-in for the game's OverlayTexture (not the game's code).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0xA0000;
}
