/*
 * Wraps a BufferSource so that every getBuffer call gets the delegate's translucent buffer,
 * whatever render type was requested.
 */
package net.minenex.omnimatic.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class GhostBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource delegate;

    public GhostBufferSource(MultiBufferSource.BufferSource delegate, float alphaIgnored) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Because the requested type is ignored, solid and cutout blocks are drawn through the
        // translucent buffer too.
        return delegate.getBuffer(RenderType.translucent());
    }
}
