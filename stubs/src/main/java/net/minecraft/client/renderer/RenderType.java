// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderType: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

/** A named combination of vertex format, primitive mode and render state (the state is inert headless). */
public class RenderType extends RenderStateShard {
    final VertexFormat format;
    final VertexFormat.Mode mode;

    /** new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear) */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state) */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** A render type made of a CompositeState. */
    public static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
        }
    }

    /** The shards a composite render type sets up (inert headless: not kept). */
    public static final class CompositeState {
        private CompositeState() {}

        /** builder() */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        /** Collects the shards of a CompositeState. */
        public static final class CompositeStateBuilder {
            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard s) {
                return this;
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard s) {
                return this;
            }

            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard s) {
                return this;
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard s) {
                return this;
            }

            /** setOverlayState */
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard s) {
                return this;
            }

            /** setLightmapState */
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard s) {
                return this;
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard s) {
                return this;
            }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
