// Stand-in for the game's LevelRenderer (not the game's code): a line box is recorded with its colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    public record LineBox(float red, float green, float blue, float alpha) {}

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        // Pose and corners are ignored; only the colour is recorded.
        consumer.record(new LineBox(red, green, blue, alpha));
    }
}
