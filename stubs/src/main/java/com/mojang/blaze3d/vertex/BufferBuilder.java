// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.BufferBuilder: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.DrawLog;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Collects vertices (transformed positions) until the batch is ended, which records it. */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    /** begin(Mode, VertexFormat): starts a new batch */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        vertices.clear();
        current = null;
    }

    /** vertex(Matrix4f, x, y, z) */
    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        current = new float[] {p.x, p.y, p.z};
        return this;
    }

    /** color(int r, g, b, a): accepted, not kept */
    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    /** uv(u, v): accepted, not kept (nothing is textured headless) */
    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** uv2(packedLight): accepted, not kept */
    @Override
    public VertexConsumer m_85969_(int packedLight) {
        return this;
    }

    /** endVertex() */
    @Override
    public void m_5752_() {
        if (current == null) return;
        vertices.add(current);
        current = null;
    }

    /** host-side: whether the batch being built has texture coordinates */
    public boolean textured() {
        return format == DefaultVertexFormat.f_85819_;
    }

    /** host-side: ends the batch, recording it as one "mesh" entry (mode, format, vertex count, lowest x and y) */
    public void end(String what) {
        if (!vertices.isEmpty()) {
            float x = Float.MAX_VALUE;
            float y = Float.MAX_VALUE;
            for (float[] v : vertices) {
                x = Math.min(x, v[0]);
                y = Math.min(y, v[1]);
            }
            DrawLog.add("mesh", what + " " + mode + " " + format + " x" + vertices.size(), x, y);
        }
        vertices.clear();
        current = null;
    }
}
