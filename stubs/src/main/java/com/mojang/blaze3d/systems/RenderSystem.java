// Stand-in for the game's RenderSystem (not the game's code): keeps the projection, draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f projection = new Matrix4f()
            .perspective((float) Math.toRadians(70.0), 854f / 480f, 0.05f, 1024f);

    /**
     * Empty. The game enables blending here.
     */
    public static void enableBlend() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void setShader(Supplier<?> shader) {}
    public static Matrix4f getProjectionMatrix() { return projection; }
}
