// Stand-in for the game's BlockRenderDispatcher (not the game's code): records the state into the solid buffer at the pose's position.
package net.minecraft.client.renderer.block;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public record Placed(BlockState state, Vector3f at) {}

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Light and overlay are ignored; no model is drawn.
        buffers.getBuffer(RenderType.solid()).record(new Placed(state, pose.last().pose().getTranslation(new Vector3f())));
    }
}
