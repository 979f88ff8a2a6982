// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.OverlayTexture: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.texture;

/** The hurt/white-flash overlay texture; its coordinates are packed as u | v << 16. */
public final class OverlayTexture {
    private OverlayTexture() {}

    /** NO_OVERLAY: u 0, v 10 (the untinted row) */
    public static final int f_118083_ = pack(0, 10);

    private static int pack(int u, int v) {
        return u | v << 16;
    }
}
