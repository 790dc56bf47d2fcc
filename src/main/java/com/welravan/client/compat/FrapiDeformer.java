package com.welravan.client.compat;

import com.welravan.client.QuadDeformer;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.core.Direction;

/**
 * Per-quad corner deform for Fabric Rendering API.
 *
 * Mirrors {@link QuadDeformer} but operates on FRAPI's in-place
 * {@link MutableQuadView} instead of a baked-quad vertex array.
 */
final class FrapiDeformer {
    /**
     * Quads under 1/1024 of a block face in area are dropped.
     */
    private static final float MIN_AREA = 1.0f / 1024f;

    private FrapiDeformer() {}

    /**
     * @param q           FRAPI QuadView, mutated in place when returning true.
     * @param corners     packed per-corner height deltas for the block.
     * @param smoothNormals per-corner UP normals, or 0 to derive the normal
     *                      from the deformed geometry.
     * @return false to drop a quad that collapsed to (near) zero area.
     */
    static boolean deform(MutableQuadView q, long corners, long smoothNormals) {
        // y0 keeps the original heights for the move test and the UV crop.
        float[] x = new float[4], y0 = new float[4], y = new float[4], z = new float[4];
        boolean moved = false;
        for (int i = 0; i < 4; i++) {
            x[i] = q.x(i); y0[i] = q.y(i); z[i] = q.z(i);
            // Only y is displaced; x and z stay as emitted.
            y[i] = y0[i] + CornerPack.trilerp(corners, x[i], y0[i], z[i]);
            if (y[i] != y0[i]) moved = true;
        }

        Direction face = q.nominalFace() != null ? q.nominalFace() : q.lightFace();
        // Smooth normals only apply to up faces.
        long sn = (face == Direction.UP) ? smoothNormals : 0L;
        // An unmoved quad with no smooth normals keeps its normal, colour and material untouched.
        if (!moved && sn == 0L) return true;

        float nx, ny, nz;
        {
            // The cross product of diagonals 0→2 and 1→3 has twice the quad's area as length. A
            // unit square gives 2, so area 1.
            float e1x = x[2] - x[0], e1y = y[2] - y[0], e1z = z[2] - z[0];
            float e2x = x[3] - x[1], e2y = y[3] - y[1], e2z = z[3] - z[1];
            nx = e1y * e2z - e1z * e2y;
            ny = e1z * e2x - e1x * e2z;
            nz = e1x * e2y - e1y * e2x;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len * 0.5f < MIN_AREA) return false;
            // A negative dot product negates len, which flips the normal in the division below.
            if (face != null && (nx * face.m_122429_() + ny * face.m_122430_() + nz * face.m_122431_()) < 0f) {
                len = -len;
            }
            nx /= len; ny /= len; nz /= len;
        }

        // Positions are written only after the area check, so a dropped quad is never partly
        // changed.
        for (int i = 0; i < 4; i++) {
            q.pos(i, x[i], y[i], z[i]);
        }
        if (face != null && face.m_122434_().m_122479_() && SmoothRuntime.cropUv()) {
            cropSideUv(q, x, y0, y, z);
        }
        // Exact equality means the quad counts as flat only if all four heights match.
        boolean flat = y[0] == y[1] && y[1] == y[2] && y[2] == y[3];
        // Only top/bottom faces get their vertex colour re-shaded.
        boolean shadeY = (face != null && face.m_122434_() == Direction.Axis.Y);
        for (int i = 0; i < 4; i++) {
            float ux = nx, uy = ny, uz = nz;
            if (sn != 0L) {
                // Same corner-slot and byte layout as FrapiDecorDeformer.
                int idx = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int packed = (int) ((sn >>> (idx * 16)) & 0xFFFFL);
                if (packed != 0) {
                    ux = (((packed) & 0xFF) - 128) / 127f;
                    uz = (((packed >> 8) & 0xFF) - 128) / 127f;
                    uy = (float) Math.sqrt(Math.max(0f, 1f - ux * ux - uz * uz));
                }
            }
            q.normal(i, ux, uy, uz);
            // A flat top or bottom without smooth normals keeps its original colour.
            if (shadeY && (!flat || sn != 0L)) {
                // Shade relative to the face's base shade (1.0 for up, 0.5 for down).
                float factor = QuadDeformer.shadeFor(ux, uy, uz) / (face == Direction.UP ? 1.0f : 0.5f);
                if (factor < 0.999f) q.color(i, multiply(q.color(i), factor));
            }
        }
        // Sloped top and bottom quads render without ambient occlusion.
        if (shadeY && !flat) q.material(withoutAo(q.material()));
        return true;
    }

    /** Cached "same material but ambientOcclusion=FALSE" copies (one per input material). */
    private static final ThreadLocal<Map<RenderMaterial, RenderMaterial>> NO_AO =
        ThreadLocal.withInitial(IdentityHashMap::new);

    /**
     * Per-thread identity cache. Without a renderer, the input material is returned unchanged and
     * that result is cached too.
     */
    private static RenderMaterial withoutAo(RenderMaterial m) {
        return NO_AO.get().computeIfAbsent(m, k -> {
            Renderer r = RendererAccess.INSTANCE.getRenderer();
            return r == null ? k
                : r.materialFinder().copyFrom(k).ambientOcclusion(TriState.FALSE).find();
        });
    }

    /**
     * Scales RGB by f and keeps alpha.
     */
    private static int multiply(int argb, float f) {
        int r = Math.round(((argb >> 16) & 0xFF) * f);
        int g = Math.round(((argb >> 8) & 0xFF) * f);
        int b = Math.round((argb & 0xFF) * f);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Per-column UV origin crop for side quads (mirror of QuadDeformer). */
    private static void cropSideUv(MutableQuadView q, float[] x, float[] y0, float[] y, float[] z) {
        // All UVs are read first, so every pair interpolates from the original values.
        float[] u = new float[4], v = new float[4];
        for (int i = 0; i < 4; i++) { u[i] = q.u(i); v[i] = q.v(i); }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (i == j) continue;
                // Corner j must lie in the same column as i (x and z within 1e-4) and start above
                // it.
                if (Math.abs(x[i] - x[j]) > 1e-4f) continue;
                if (Math.abs(z[i] - z[j]) > 1e-4f) continue;
                if (y0[j] <= y0[i]) continue;
                float origH = y0[j] - y0[i];
                float newH = y[j] - y[i];
                // Only shrunken columns are cropped; stretched or zero-height columns keep their
                // UVs.
                if (origH < 1e-4f || newH >= origH) continue;
                // For example, a column cut from 1 to 0.25 moves i's UV to a quarter of the way
                // from j's UV. Negative heights clamp to j's UV.
                float tFrac = Math.max(0f, newH / origH);
                q.uv(i, u[j] + (u[i] - u[j]) * tFrac, v[j] + (v[i] - v[j]) * tFrac);
            }
        }
    }
}
