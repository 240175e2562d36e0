// Stand-in for the game's MultiBufferSource (not the game's code): each render type's buffer records what is drawn into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Object>> recorded = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return drawn -> recorded.computeIfAbsent(type, t -> new ArrayList<>()).add(drawn);
        }

        /**
         * Draws nothing; the game flushes the buffered geometry here.
         */
        public void endBatch() {}
        public void endBatch(RenderType type) {}

        /** What was drawn into TYPE since the launcher's last clear. */
        public List<Object> drawn(RenderType type) { return recorded.getOrDefault(type, List.of()); }
        public void clear() { recorded.clear(); }
    }
}
