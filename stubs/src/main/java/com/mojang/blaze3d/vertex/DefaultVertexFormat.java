// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.DefaultVertexFormat: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

/** The game's standard vertex layouts. */
public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /** POSITION */
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION");
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_85816_ = new VertexFormat("POSITION_COLOR_NORMAL");
    /** POSITION_TEX_COLOR */
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");
}
