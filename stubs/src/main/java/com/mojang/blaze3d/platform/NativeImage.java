// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.NativeImage: plain replacement of the members this mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** A decoded image in memory (the game keeps it in native memory; here a BufferedImage). */
public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** read(InputStream): decodes a PNG; throws IOException for anything else */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length < 8 || !Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG file signature");
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("Could not decode PNG");
        return new NativeImage(img);
    }

    /** getWidth() */
    public int m_84982_() {
        return image.getWidth();
    }

    /** getHeight() */
    public int m_85084_() {
        return image.getHeight();
    }

    /** close(): frees the pixels */
    @Override
    public void close() {
        image = null;
    }
}
