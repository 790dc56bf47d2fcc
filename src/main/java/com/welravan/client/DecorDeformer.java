package com.welravan.client;

import com.welravan.core.DecorInfo;
import com.welravan.core.DecorShaper;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraftforge.client.model.IQuadTransformer;

/**
 * Deformación de quads de decoración: las posiciones se transforman con {@link DecorShaper}; en las
 * caras superiores con normales por esquina se reescriben normales y sombreado y se desactiva el AO.
 *
 * <p>Trabaja sobre los datos de vértice crudos del quad.</p>
 */
public final class DecorDeformer {

    private static final int STRIDE = IQuadTransformer.STRIDE;
    private static final int POS = IQuadTransformer.POSITION;
    private static final int COLOR = IQuadTransformer.COLOR;
    private static final int NORMAL = IQuadTransformer.NORMAL;

    private DecorDeformer() {}

    /**
     * Unlike QuadDeformer, no quad is dropped here: each input gives exactly one output.
     */
    public static void addDeformed(List<BakedQuad> out, List<BakedQuad> in, DecorInfo info, float tilt) {
        for (BakedQuad q : in) out.add(deform(q, info, tilt));
    }

    public static BakedQuad deform(BakedQuad quad, DecorInfo info, float tilt) {
        // The vertex array is cloned because the original quad stays in the baked model and must
        // not change.
        int[] v = quad.m_111303_().clone();
        float[] x = new float[4];
        float[] y = new float[4];
        float[] z = new float[4];
        for (int i = 0; i < 4; i++) {
            int base = i * STRIDE + POS;
            x[i] = Float.intBitsToFloat(v[base]);
            y[i] = Float.intBitsToFloat(v[base + 1]);
            z[i] = Float.intBitsToFloat(v[base + 2]);
        }
        DecorShaper.apply(x, y, z, info, tilt);
        for (int i = 0; i < 4; i++) {
            int base = i * STRIDE + POS;
            v[base] = Float.floatToRawIntBits(x[i]);
            v[base + 1] = Float.floatToRawIntBits(y[i]);
            v[base + 2] = Float.floatToRawIntBits(z[i]);
        }
        Direction dir = quad.m_111306_();
        boolean ao = quad.hasAmbientOcclusion();
        // Corner normals apply only to top faces; other faces keep their normals and AO.
        if (dir == Direction.UP && info.normals() != 0L) {
            // Normal por esquina empaquetada en info.normals() (16 bits por esquina: X y Z en un byte cada uno).
            for (int i = 0; i < 4; i++) {
                // Corner 0 is low x and low z, 1 high x, 2 high z, 3 both; corner 3 reads bits 48
                // to 63.
                int corner = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int packed = (int) ((info.normals() >>> (corner * 16)) & 0xFFFFL);
                // A zero slot means that corner has no normal, so the vertex keeps its existing
                // one.
                if (packed == 0) continue;
                // Each byte maps to about -1 to 1: 255 gives 1.0, 128 gives 0, 1 gives -1.0.
                float vx = (((packed) & 0xFF) - 128) / 127f;
                float vz = (((packed >> 8) & 0xFF) - 128) / 127f;
                // Y is rebuilt from unit length and clamped at 0, so the normal always points
                // upward.
                float vy = (float) Math.sqrt(Math.max(0, 1 - vx * vx - vz * vz));
                int packedNormal = (Math.round(vx * 127f) & 0xFF)
                        | ((Math.round(vy * 127f) & 0xFF) << 8)
                        | ((Math.round(vz * 127f) & 0xFF) << 16);
                int base = i * STRIDE + NORMAL;
                v[base] = (v[base] & 0xFF000000) | packedNormal;
                // Sombreado direccional por vértice con la normal de su esquina.
                if (quad.m_111307_()) {
                    float factor = QuadDeformer.shadeFor(vx, vy, vz);
                    // This shade is not divided by the face's original shade, unlike the terrain
                    // path; a top face starts at 1.
                    if (factor < 0.999f) multiplyVertexColor(v, i, factor);
                }
            }
            ao = false; // con normales por esquina el AO del bloque no corresponde
        }
        return new BakedQuad(v, quad.m_111305_(), dir, quad.m_173410_(), quad.m_111307_(), ao);
    }

    private static void multiplyVertexColor(int[] v, int i, float factor) {
        int base = i * STRIDE + COLOR;
        int color = v[base];
        int red = Math.round((color & 0xFF) * factor);
        int green = Math.round(((color >> 8) & 0xFF) * factor);
        int blue = Math.round(((color >> 16) & 0xFF) * factor);
        // Only darkening factors reach here, so channels stay within 0 to 255 and alpha is kept.
        v[base] = (color & 0xFF000000) | (blue << 16) | (green << 8) | red;
    }
}
