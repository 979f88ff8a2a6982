// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexConsumer: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Receives vertices one attribute at a time; each vertex ends with {@link #m_5752_()}. */
public interface VertexConsumer {
    /** vertex(Matrix4f, x, y, z): starts a vertex at the transformed position */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    /** color(int r, g, b, a), 0..255 each */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** color(float r, g, b, a), 0..1 each */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    /** uv(u, v): texture coordinates */
    VertexConsumer m_7421_(float u, float v);

    /** uv2(packedLight): light map coordinates */
    VertexConsumer m_85969_(int packedLight);

    /** endVertex() */
    void m_5752_();
}
