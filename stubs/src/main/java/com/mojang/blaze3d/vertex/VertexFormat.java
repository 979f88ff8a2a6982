// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexFormat: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

/** A vertex layout, known here by name only. */
public class VertexFormat {
    private final String name;

    /** host-side: a format with this name (the game builds it from its elements) */
    public VertexFormat(String name) {
        this.name = name;
    }

    /** toString(): the format name */
    @Override
    public String toString() {
        return name;
    }

    /** How vertices are joined into primitives. */
    public enum Mode {
        /** TRIANGLES: every three vertices make a triangle */
        TRIANGLES,
        /** QUADS: every four vertices make a quad */
        QUADS
    }
}
