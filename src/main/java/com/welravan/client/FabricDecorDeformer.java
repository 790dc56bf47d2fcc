package com.welravan.client;

import com.welravan.core.DecorInfo;
import com.welravan.core.DecorShaper;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.class_2350;

/**
 * Deformación de decor en un quad de Fabric: las cuatro esquinas pasan por {@link DecorShaper}
 * y, en la cara superior, reciben las normales por cuadrante de {@link DecorInfo}.
 */
final class FabricDecorDeformer {

    private FabricDecorDeformer() {}

    /**
     * Always returns true, so no decor quad is ever dropped. The corners are reshaped in place
     * before any normal work, so the quadrant test below sees deformed positions.
     */
    static boolean deform(MutableQuadView q, DecorInfo info, float tilt) {
        float[] x = new float[4];
        float[] y = new float[4];
        float[] z = new float[4];
        for (int i = 0; i < 4; i++) {
            x[i] = q.x(i);
            y[i] = q.y(i);
            z[i] = q.z(i);
        }

        // Deformación in situ de las cuatro esquinas
        DecorShaper.apply(x, y, z, info, tilt);
        for (int i = 0; i < 4; i++) {
            q.pos(i, x[i], y[i], z[i]);
        }

        class_2350 face = q.nominalFace() != null ? q.nominalFace() : q.lightFace();

        // Cara superior: normal por cuadrante (16 bits cada uno, 0 = se queda la normal intacta)
        // y sombreado direccional recalculado con esa normal.
        if (face == class_2350.field_11036 && info.normals() != 0L) {
            for (int i = 0; i < 4; i++) {
                // Quadrant index from the deformed corner: bit 0 for x > 0.5, bit 1 for z > 0.5.
                // For example, corner (0.8, y, 0.2) gives qi = 1 and reads bits 16–31.
                int qi = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int packed = (int) (info.normals() >>> (qi * 16) & 0xFFFF);
                if (packed != 0) {
                    float nx = ((packed & 0xFF) - 128) / 127f;
                    float nz = (((packed >> 8) & 0xFF) - 128) / 127f;
                    // ny is chosen to make the normal unit length. It is clamped to 0 when nx² +
                    // nz² exceeds 1.
                    float ny = (float) Math.sqrt(Math.max(0f, 1f - nx * nx - nz * nz));
                    q.normal(i, nx, ny, nz);
                    float shade = nx * nx * 0.6f + nz * nz * 0.8f + ny * ny;
                    // Factors of 0.999 or more are skipped. multiply does not clamp, so only
                    // darkening is applied.
                    if (shade < 0.999f) {
                        q.color(i, multiply(q.color(i), shade));
                    }
                }
            }
        }
        return true;
    }

    private static int multiply(int argb, float factor) {
        int a = argb >>> 24;
        int r = Math.round(((argb >> 16) & 0xFF) * factor);
        int gr = Math.round(((argb >> 8) & 0xFF) * factor);
        int b = Math.round((argb & 0xFF) * factor);
        return a << 24 | r << 16 | gr << 8 | b;
    }

}
