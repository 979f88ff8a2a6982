// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.DynamicTexture: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory (no GPU upload headless). */
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    /** new DynamicTexture(image) */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** close(): frees the image */
    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
