// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out one vertex buffer per RenderType. */
public interface MultiBufferSource {
    /** getBuffer(renderType) */
    VertexConsumer m_6299_(RenderType renderType);

    /** A buffer source whose batches are "drawn" (recorded) on endBatch. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        /** host-side: an empty buffer source (the game's MultiBufferSource.immediate) */
        public BufferSource() {}

        /** getBuffer(renderType): the batch for that type, begun on first use */
        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return builders.computeIfAbsent(renderType, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(t.mode, t.format);
                return b;
            });
        }

        /** endBatch(): records and empties every batch */
        public void m_109911_() {
            builders.forEach((type, builder) -> builder.end(type.toString()));
            builders.clear();
        }
    }
}
