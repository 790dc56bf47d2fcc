// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/** Pixels in memory, packed ABGR (red in the low byte). */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public void m_85054_(NativeImage source) {
        System.arraycopy(source.pixels, 0, pixels, 0, Math.min(pixels.length, source.pixels.length));
    }

    public void m_85056_(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            img.setRGB(i % width, i / width, (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF));
        }
        javax.imageio.ImageIO.write(img, "png", file);
    }

    /**
     * Frees nothing here, while the real NativeImage releases its native pixel memory on close.
     */
    @Override
    public void close() {}
}
