// Stand-in for the game's GameRenderer (not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /**
     * Always null here; the game returns its position-colour shader.
     */
    public static Object getPositionColorShader() { return null; }
}
