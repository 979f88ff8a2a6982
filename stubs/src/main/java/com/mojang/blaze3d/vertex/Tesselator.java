// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.Tesselator: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

/** The shared immediate-mode buffer. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance() */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder() */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end(): "draws" the batch, i.e. records it (a textured one with the texture bound to unit 0) */
    public void m_85914_() {
        builder.end(builder.textured() ? "tesselator " + RenderSystem.shaderTexture() : "tesselator");
    }
}
