package com.welravan.client;

import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2350;

/**
 * Deformación de geometría por vértice en un quad de Fabric, contra {@link MutableQuadView}.
 * Además colorea por vértice el sombreado direccional de las caras superior e inferior
 * deformadas.
 */
final class FabricDeformer {

    /** |cross|/2 mínimo aceptado como quad válido. */
    private static final float MIN_AREA = 1f / 1024f;

    /** Copia sin ambient occlusion de cada material, por hilo. */
    private static final ThreadLocal<Map<RenderMaterial, RenderMaterial>> NO_AO =
        ThreadLocal.withInitial(IdentityHashMap::new);

    private FabricDeformer() {}

    /**
     * Returns false to drop a quad that collapses after deformation, and true otherwise, including
     * untouched quads. smooth is used only on the top face.
     */
    static boolean deform(MutableQuadView q, long packed, long smooth) {
        float[] x = new float[4];
        float[] y0 = new float[4];
        float[] y = new float[4];
        float[] z = new float[4];
        boolean displaced = false;
        for (int i = 0; i < 4; i++) {
            x[i] = q.x(i);
            y0[i] = q.y(i);
            z[i] = q.z(i);
            // y0 keeps the undeformed height because cropSideUv compares old and new edge lengths.
            y[i] = y0[i] + CornerPack.trilerp(packed, x[i], y0[i], z[i]);
            if (y[i] != y0[i]) {
                displaced = true;
            }
        }

        // Las normales suavizadas sólo se aplican a la cara superior
        class_2350 face = q.nominalFace() != null ? q.nominalFace() : q.lightFace();
        long sn = face == class_2350.field_11036 ? smooth : 0L;
        // Nothing moved and there are no smoothed normals, so positions, normals, colour and
        // material stay exactly as baked.
        if (!displaced && sn == 0L) return true;

        // Normal por el producto cruz de las diagonales del quad deformado
        float ax = x[2] - x[0], ay = y[2] - y[0], az = z[2] - z[0];
        float bx = x[3] - x[1], by = y[3] - y[1], bz = z[3] - z[1];
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len * 0.5f < MIN_AREA) return false; // quad degenerado: se descarta
        // With a null face, the sign comes only from the winding order.
        if (face != null
                && nx * face.method_10148() + ny * face.method_10164() + nz * face.method_10165() < 0f) {
            len = -len; // orienta la normal hacia el lado de la cara
        }
        nx /= len; ny /= len; nz /= len;

        for (int i = 0; i < 4; i++) {
            q.pos(i, x[i], y[i], z[i]);
        }

        // Only faces on a horizontal axis (the sides) are cropped, and only when
        // SmoothRuntime.cropUv() allows it.
        if (face != null && face.method_10166().method_10179() && SmoothRuntime.cropUv()) {
            cropSideUv(q, x, y0, y, z);
        }

        // Color por vértice = sombreado direccional en las caras superior e inferior; las
        // inclinadas pierden además el ambient occlusion real.
        boolean flat = y[0] == y[1] && y[1] == y[2] && y[2] == y[3];
        boolean capFace = face != null && face.method_10166() == class_2350.class_2351.field_11052;
        for (int i = 0; i < 4; i++) {
            float vnx = nx, vny = ny, vnz = nz;
            if (sn != 0L) {
                // cuadrante 0b(z>0.5)(x>0.5) decide qué 16 bits leer
                int qi = (x[i] > 0.5f ? 1 : 0) | (z[i] > 0.5f ? 2 : 0);
                int p = (int) (sn >>> (qi * 16) & 0xFFFF);
                if (p != 0) {
                    vnx = ((p & 0xFF) - 128) / 127f;
                    vnz = (((p >> 8) & 0xFF) - 128) / 127f;
                    vny = (float) Math.sqrt(Math.max(0f, 1f - vnx * vnx - vnz * vnz));
                }
            }
            q.normal(i, vnx, vny, vnz);
            // Flat caps without smoothed normals keep their existing colour. Sloped caps, or caps
            // with smoothed normals, get shading recomputed.
            if (capFace && (!flat || sn != 0L)) {
                float shade = shadeFor(vnx, vny, vnz);
                // relativo al sombreado nominal de la cara (arriba 1, abajo 0.5)
                float nominal = face == class_2350.field_11036 ? 1f : 0.5f;
                // Example: a top normal (0.6, 0.8, 0) gives 0.216 + 0.64 = 0.856. A bottom normal
                // (0.6, -0.8, 0) gives 0.536 / 0.5 = 1.072, which is then skipped.
                shade /= nominal;
                if (shade < 0.999f) {
                    q.color(i, multiply(q.color(i), shade));
                }
            }
        }

        if (capFace && !flat) {
            // Sloped caps are switched to the material copy without ambient occlusion.
            q.material(withoutAo(q.material()));
        }
        return true;
    }

    /** Sombreado direccional: 0.6·x² + 0.8·z² + y² (0.5·y² hacia abajo). */
    private static float shadeFor(float nx, float ny, float nz) {
        return nx * nx * 0.6f + nz * nz * 0.8f + ny * ny * (ny > 0f ? 1f : 0.5f);
    }

    private static RenderMaterial withoutAo(RenderMaterial base) {
        // The cache is per thread and keyed by identity. Without a renderer, a material maps to
        // itself.
        return NO_AO.get().computeIfAbsent(base, m -> {
            Renderer renderer = RendererAccess.INSTANCE.getRenderer();
            return renderer == null ? m : renderer.materialFinder().copyFrom(m)
                .ambientOcclusion(TriState.FALSE).find();
        });
    }

    /**
     * Alpha is kept and RGB is scaled with rounding and no clamp. f above 1 could carry into
     * neighbouring channels.
     */
    private static int multiply(int argb, float f) {
        int a = argb & 0xFF000000;
        int r = Math.round(((argb >> 16) & 0xFF) * f);
        int g = Math.round(((argb >> 8) & 0xFF) * f);
        int b = Math.round((argb & 0xFF) * f);
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Recorta la UV de las caras laterales: en cada arista vertical acortada, el vértice inferior
     * se acerca en UV al superior en la misma proporción en que se acortó la arista.
     */
    private static void cropSideUv(MutableQuadView q, float[] x, float[] y0, float[] y, float[] z) {
        // UVs are copied first, so every interpolation reads the original values even after
        // earlier writes.
        float[] us = new float[4];
        float[] vs = new float[4];
        for (int i = 0; i < 4; i++) {
            us[i] = q.u(i);
            vs[i] = q.v(i);
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Corners sharing x and z within 1e-4 are the two ends of a vertical edge.
                if (i == j || Math.abs(x[i] - x[j]) > 1e-4f || Math.abs(z[i] - z[j]) > 1e-4f) continue;
                if (y0[j] <= y0[i]) continue; // j debe estar más alto
                float h0 = y0[j] - y0[i];
                float h1 = y[j] - y[i];
                // Only shortened edges are cropped, and a negative ratio clamps to 0. Example: an
                // edge of 1 shrunk to 0.25 gives f = 0.25, moving the lower UV 75% toward the
                // upper one.
                if (h0 < 1e-4f || h1 >= h0) continue;
                float f = Math.max(0f, h1 / h0);
                q.uv(i, us[j] + (us[i] - us[j]) * f, vs[j] + (vs[i] - vs[j]) * f);
            }
        }
    }
}
