// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderType: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

/** A named combination of vertex format, primitive mode and render state (inert headless). */
public class RenderType extends RenderStateShard {
    final VertexFormat format;
    final VertexFormat.Mode mode;
    private final int bufferSize;

    /** new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear) */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state) */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** A render type made of a CompositeState. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }
    }

    /** The list of shards a composite render type sets up. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = List.copyOf(shards);
            this.outline = outline;
        }

        /** builder() */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        /** toString(): the shards */
        @Override
        public String toString() {
            return shards + (outline ? " outline" : "");
        }

        /** Collects the shards of a CompositeState. */
        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard s) {
                return add(s);
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard s) {
                return add(s);
            }

            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard s) {
                return add(s);
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard s) {
                return add(s);
            }

            /** setOverlayState */
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard s) {
                return add(s);
            }

            /** setLightmapState */
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard s) {
                return add(s);
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard s) {
                return add(s);
            }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(shards, outline);
            }
        }
    }
}
