package com.welravan.client;

import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraftforge.client.model.IQuadTransformer;

/**
 * Deformación de quads de terreno: la Y de cada vértice se desplaza según el campo de esquinas
 * ({@link CornerPack#trilerp}). Las normales se reescriben con la normal real del quad deformado o,
 * en la cara superior, con las normales suaves por esquina si las hay; el sombreado se ajusta a esa
 * normal.
 *
 * <p>Opera sobre datos de vértice crudos.</p>
 */
public final class QuadDeformer {

    private static final int STRIDE = IQuadTransformer.STRIDE;
    private static final int POS = IQuadTransformer.POSITION;
    private static final int UV = IQuadTransformer.UV0;
    private static final int COLOR = IQuadTransformer.COLOR;
    private static final int NORMAL = IQuadTransformer.NORMAL;

    /** Media área por debajo de la cual el quad deformado se considera degenerado. */
    private static final float MIN_AREA = 1f / (1 << 10);

    /** Sentinela de degenerado cacheado. */
    private static final Object DEGENERATE = new Object();
    private static final int CACHE_SIZE = 4096;

    /**
     * crop is part of the key so that changing UV cropping does not reuse results built with the
     * old setting.
     */
    private record Key(BakedQuad quad, long corners, long normals, boolean crop) {}

    // Caché LRU por hilo de los quads deformados.
    private static final ThreadLocal<Map<Key, Object>> CACHE = ThreadLocal.withInitial(() ->
            new LinkedHashMap<>(256, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, Object> eldest) {
                    return size() > CACHE_SIZE;
                }
            });

    private QuadDeformer() {}

    /**
     * Deforma todos los quads de {@code in} y añade a {@code out} los que no quedan degenerados.
     */
    public static void addDeformed(List<BakedQuad> out, List<BakedQuad> in, long corners, long normals) {
        for (BakedQuad q : in) {
            BakedQuad d = deform(q, corners, normals);
            if (d != null) out.add(d);
        }
    }

    /**
     * Deforma un quad con las esquinas {@code corners} y, en la cara superior, las normales
     * empaquetadas {@code normals}. Devuelve el mismo quad si no cambia nada y {@code null} si el
     * resultado es degenerado.
     */
    public static BakedQuad deform(BakedQuad quad, long corners, long normals) {
        boolean crop = SmoothRuntime.cropUv();
        // Las normales suaves solo se aplican a la cara superior.
        long n = quad.m_111306_() == Direction.UP ? normals : 0L;
        Key key = new Key(quad, corners, n, crop);
        Map<Key, Object> cache = CACHE.get();
        Object hit = cache.get(key);
        if (hit != null) {
            return hit == DEGENERATE ? null : (BakedQuad) hit;
        }
        BakedQuad result = compute(quad, corners, n, crop);
        cache.put(key, result == null ? DEGENERATE : result);
        return result;
    }

    private static BakedQuad compute(BakedQuad quad, long corners, long smoothNormals, boolean crop) {
        int[] v = quad.m_111303_().clone();
        float[] x = new float[4];
        float[] y0 = new float[4];
        float[] y = new float[4];
        float[] z = new float[4];

        for (int i = 0; i < 4; i++) {
            int b = i * STRIDE + POS;
            x[i] = Float.intBitsToFloat(v[b]);
            y0[i] = Float.intBitsToFloat(v[b + 1]);
            z[i] = Float.intBitsToFloat(v[b + 2]);
            // Only Y moves; X and Z stay the same, which cropSideUv and the corner lookup depend
            // on.
            y[i] = y0[i] + CornerPack.trilerp(corners, x[i], y0[i], z[i]);
            v[b + 1] = Float.floatToRawIntBits(y[i]);
        }
        if (y[0] == y0[0] && y[1] == y0[1] && y[2] == y0[2] && y[3] == y0[3] && smoothNormals == 0L) {
            // The original instance is returned, not a copy, so unchanged quads keep their
            // identity.
            return quad; // sin desplazamiento ni normales suaves: intacto
        }

        // Normal del quad deformado (producto cruzado de las diagonales).
        float ax = x[2] - x[0], ay = y[2] - y[0], az = z[2] - z[0];
        float bx = x[3] - x[1], by = y[3] - y[1], bz = z[3] - z[1];
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len * 0.5f < MIN_AREA) {
            return null; // área casi nula: se descarta
        }
        Direction dir = quad.m_111306_();
        // A negative len flips the normal and normalizes it in the same division.
        if (nx * dir.m_122429_() + ny * dir.m_122430_() + nz * dir.m_122431_() < 0f) len = -len;
        nx /= len;
        ny /= len;
        nz /= len;

        // Caras laterales: se recortan las UV para que la textura no se comprima al bajar el vértice alto.
        if (crop && dir.m_122434_().m_122479_()) {
            cropSideUv(v, x, y0, y, z);
        }

        boolean shade = quad.m_111307_() && dir.m_122434_() == Direction.Axis.Y;
        // Sin normales suaves: sombreado uniforme con la normal del quad, relativo al de la cara original.
        if (shade && smoothNormals == 0L) {
            // The factor is relative to the original face shade (1 for up, 0.5 for down). For a
            // top normal (0.6, 0.8, 0): 0.216 + 0.64 = 0.856.
            float factor = shadeFor(nx, ny, nz) / (dir == Direction.UP ? 1f : 0.5f);
            // Factors at or above 0.999 leave the color untouched, so a tilted bottom face is
            // never brightened.
            if (factor < 0.999f) multiplyColor(v, factor);
        }
        for (int i = 0; i < 4; i++) {
            float vx = nx, vy = ny, vz = nz;
            // With smooth normals, shading is per vertex instead of the uniform pass above.
            if (smoothNormals != 0L) {
                // Índice de esquina: bit 0 = x alta, bit 1 = z alta; 16 bits empaquetados por esquina.
                int corner = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int packed = (int) ((smoothNormals >>> (corner * 16)) & 0xFFFFL);
                // A zero slot keeps the quad's computed normal for that vertex.
                if (packed != 0) {
                    vx = (((packed) & 0xFF) - 128) / 127f;
                    vz = (((packed >> 8) & 0xFF) - 128) / 127f;
                    vy = (float) Math.sqrt(Math.max(0, 1 - vx * vx - vz * vz));
                }
                // El sombreado sale de la misma normal del vértice.
                if (shade) {
                    float factor = shadeFor(vx, vy, vz);
                    if (factor < 0.999f) multiplyVertexColor(v, i, factor);
                }
            }
            // Each component is stored as a signed byte: x in bits 0 to 7, y in 8 to 15, z in 16
            // to 23. The top byte of the original is kept.
            int packedNormal = (Math.round(vx * 127f) & 0xFF)
                    | ((Math.round(vy * 127f) & 0xFF) << 8)
                    | ((Math.round(vz * 127f) & 0xFF) << 16);
            int b = i * STRIDE + NORMAL;
            v[b] = (v[b] & 0xFF000000) | packedNormal;
        }

        // AO solo en caras laterales o en caras superior/inferior que siguen planas.
        boolean flat = y[0] == y[1] && y[1] == y[2] && y[2] == y[3];
        boolean ao = quad.hasAmbientOcclusion() && (dir.m_122434_() != Direction.Axis.Y || flat);

        return new BakedQuad(v, quad.m_111305_(), quad.m_111306_(), quad.m_173410_(), quad.m_111307_(), ao);
    }

    /** Tinte del sombreado direccional (mismos pesos que el de Minecraft por eje) para una normal. */
    public static float shadeFor(float nx, float ny, float nz) {
        // Axis-aligned normals give 1 for up, 0.5 for down, 0.8 for Z and 0.6 for X.
        return nx * nx * 0.6f + nz * nz * 0.8f + ny * ny * (ny > 0 ? 1f : 0.5f);
    }

    /** Multiplica el color de los 4 vértices por el factor de sombreado. */
    private static void multiplyColor(int[] v, float factor) {
        for (int i = 0; i < 4; i++) multiplyVertexColor(v, i, factor);
    }

    private static void multiplyVertexColor(int[] v, int i, float factor) {
        int base = i * STRIDE + COLOR;
        int color = v[base];
        int red = Math.round((color & 0xFF) * factor);
        int green = Math.round(((color >> 8) & 0xFF) * factor);
        int blue = Math.round(((color >> 16) & 0xFF) * factor);
        v[base] = (color & 0xFF000000) | (blue << 16) | (green << 8) | red;
    }

    /**
     * Ajusta las UV de un quad lateral tras desplazar sus vértices: para cada par vertical (misma X,Z)
     * cuya altura se redujo, acerca la UV del vértice bajo a la del alto en proporción a la altura que
     * queda, de modo que la textura se recorta en vez de comprimirse.
     */
    private static void cropSideUv(int[] v, float[] x, float[] y0, float[] y, float[] z) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Vertices are paired when X and Z match within 1e-4.
                if (i == j || Math.abs(x[i] - x[j]) > 1e-4f || Math.abs(z[i] - z[j]) > 1e-4f) continue;
                if (y0[j] <= y0[i]) continue; // j debe ser el vértice alto
                float origH = y0[j] - y0[i];
                float newH = y[j] - y[i];
                // Edges that grew or started with almost no height are not cropped.
                if (origH < 1e-4f || newH >= origH) continue; // la altura no se redujo
                // Example: an edge from 1.0 down to 0.25 gives k = 0.25, so the bottom UV moves
                // three quarters of the way toward the top UV. A negative height gives 0.
                float k = Math.max(0f, newH / origH);
                int bi = i * STRIDE + UV, bj = j * STRIDE + UV;
                float ut = Float.intBitsToFloat(v[bj]), vt = Float.intBitsToFloat(v[bj + 1]);
                float ub = Float.intBitsToFloat(v[bi]), vb = Float.intBitsToFloat(v[bi + 1]);
                v[bi] = Float.floatToRawIntBits(ut + (ub - ut) * k);
                v[bi + 1] = Float.floatToRawIntBits(vt + (vb - vt) * k);
            }
        }
    }

}
