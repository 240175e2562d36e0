// Stand-in for the game's VertexConsumer (not the game's code): takes recorded draws instead of vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /**
     * The game's interface has no such method.
     */
    void record(Object drawn);
}
