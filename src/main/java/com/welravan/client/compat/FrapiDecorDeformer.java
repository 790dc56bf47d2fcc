/*
 * Reshapes one FRAPI quad of a decorative layer in place. Its four corner positions are copied
 * into arrays, DecorShaper.apply reshapes them using the tilt, and the results are written back.
 * For up-facing quads that carry packed normals, each corner picks a 16-bit normal by its
 * quadrant, sets that normal, and darkens its colour by the matching shade. It always returns
 * true, so no quad is dropped.
 */
package com.welravan.client.compat;

import com.welravan.client.QuadDeformer;
import com.welravan.core.DecorInfo;
import com.welravan.core.DecorShaper;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.core.Direction;

/**
 * Geometry deform + up-normals for one quad of a decorative layer
 * (FRAPI {@link MutableQuadView}). Up-face normals are taken from the packed
 * per-corner normals in {@link DecorInfo}, and the vertex colour is shaded to match.
 */
final class FrapiDecorDeformer {
    private FrapiDecorDeformer() {}

    static boolean deform(MutableQuadView q, DecorInfo info, float tilt) {
        float[] x = new float[4], y = new float[4], z = new float[4];
        for (int i = 0; i < 4; i++) {
            x[i] = q.x(i); y[i] = q.y(i); z[i] = q.z(i);
        }
        DecorShaper.apply(x, y, z, info, tilt);
        for (int i = 0; i < 4; i++) {
            q.pos(i, x[i], y[i], z[i]);
        }

        // Prefer the nominal face and fall back to the light face, so a quad whose nominal face is
        // null can still be treated as UP.
        Direction face = q.nominalFace() != null ? q.nominalFace() : q.lightFace();
        if (face == Direction.UP && info.normals() != 0L) {
            for (int i = 0; i < 4; i++) {
                // Quadrant index from the reshaped position: bit 0 is set for x > 0.5 and bit 1
                // for z > 0.5. For example, x = 0.8 and z = 0.2 give idx 1, which reads bits
                // 16–31.
                int idx = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int packed = (int) ((info.normals() >>> (idx * 16)) & 0xFFFFL);
                if (packed != 0) {
                    // The low byte is x and the high byte is z, each offset by 128 and scaled by
                    // 1/127, so byte 255 gives 1.0. The y component is rebuilt as the non-negative
                    // remainder of a unit vector.
                    float nx = (((packed) & 0xFF) - 128) / 127f;
                    float nz = (((packed >> 8) & 0xFF) - 128) / 127f;
                    float ny = (float) Math.sqrt(Math.max(0f, 1f - nx * nx - nz * nz));
                    q.normal(i, nx, ny, nz);
                    float factor = QuadDeformer.shadeFor(nx, ny, nz);
                    // Factors at or near 1 leave the colour untouched.
                    if (factor < 0.999f) {
                        q.color(i, multiply(q.color(i), factor));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Scales the red, green and blue channels, rounding each, and keeps alpha. For example, a
     * channel of 200 at factor 0.8 becomes 160.
     */
    private static int multiply(int argb, float f) {
        int r = Math.round(((argb >> 16) & 0xFF) * f);
        int g = Math.round(((argb >> 8) & 0xFF) * f);
        int b = Math.round((argb & 0xFF) * f);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
