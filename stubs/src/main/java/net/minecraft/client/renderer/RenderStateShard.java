// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.RenderStateShard: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

/** One piece of render state with a setup and a clear action (inert headless: they are never run). */
public class RenderStateShard {
    protected final String name;

    /** new RenderStateShard(name, setup, clear) */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    /** toString(): the shard name */
    @Override
    public String toString() {
        return name;
    }

    /** Which shader to use. */
    public static class ShaderStateShard extends RenderStateShard {
        /** new ShaderStateShard(shader supplier) */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> {}, () -> {});
        }
    }

    /** How to blend. */
    public static class TransparencyStateShard extends RenderStateShard {
        /** new TransparencyStateShard(name, setup, clear) */
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    /** Depth function (GL constant, e.g. 515 = LEQUAL). */
    public static class DepthTestStateShard extends RenderStateShard {
        /** new DepthTestStateShard(name, GL depth function) */
        public DepthTestStateShard(String name, int depthFunction) {
            super("depth_test[" + name + "]", () -> {}, () -> {});
        }
    }

    /** Back-face culling on or off. */
    public static class CullStateShard extends RenderStateShard {
        /** new CullStateShard(cull) */
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> {}, () -> {});
        }
    }

    /** Overlay texture on or off. */
    public static class OverlayStateShard extends RenderStateShard {
        /** new OverlayStateShard(overlay) */
        public OverlayStateShard(boolean overlay) {
            super("overlay[" + overlay + "]", () -> {}, () -> {});
        }
    }

    /** Light map on or off. */
    public static class LightmapStateShard extends RenderStateShard {
        /** new LightmapStateShard(lightmap) */
        public LightmapStateShard(boolean lightmap) {
            super("lightmap[" + lightmap + "]", () -> {}, () -> {});
        }
    }

    /** Which buffers are written. */
    public static class WriteMaskStateShard extends RenderStateShard {
        /** new WriteMaskStateShard(writeColor, writeDepth) */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask[color=" + writeColor + ",depth=" + writeDepth + "]", () -> {}, () -> {});
        }
    }
}
