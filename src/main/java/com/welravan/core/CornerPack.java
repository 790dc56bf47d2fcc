package com.welravan.core;

/**
 * Desplazamientos de los ocho corners de una celda, cada uno un byte con signo en
 * dieciseisavos, guardado en los bits 8*c.
 */
public final class CornerPack {

    private CornerPack() {}

    /** Guarda un corner, redondeando al dieciseisavo y limitando al rango de un byte. */
    public static long with(long packed, int corner, float d) {
        // 0.5 becomes 8 sixteenths. The clamp limits the range to -8 to 127/16 blocks.
        int v = Math.round(d * DisplacementField.QUANT);
        if (v > 127) v = 127;
        if (v < -128) v = -128;
        int shift = corner << 3;
        long mask = 0xFFL << shift;
        // The old byte is cleared first, so a corner can be rewritten.
        return (packed & ~mask) | ((v & 0xFFL) << shift);
    }

    public static float get(long packed, int corner) {
        // The byte cast restores the sign before scaling.
        return (byte) (packed >>> (corner << 3)) / DisplacementField.QUANT;
    }

    /** Algun corner de la capa {@code dy} (0 inferior, 1 superior) tiene desplazamiento. */
    public static boolean layerDisplaced(long packed, int dy) {
        for (int i = 0; i < 4; i++)
            if (get(packed, i & 1 | (dy << 1) | (i >> 1 << 2)) != 0f) return true;
        return false;
    }

    /** Interpolacion trilineal en la celda unidad, con fx/fy/fz limitados a [0,1]. */
    public static float trilerp(long packed, float fx, float fy, float fz) {
        fx = clamp01(fx);
        fy = clamp01(fy);
        fz = clamp01(fz);
        float bottom = bilerp(packed, 0, fx, fz);
        float top = bilerp(packed, 1, fx, fz);
        return bottom + (top - bottom) * fy;
    }

    /** Interpolacion bilineal sobre la capa {@code dy}. */
    public static float bilerp(long packed, int dy, float fx, float fz) {
        float c00 = get(packed, dy << 1);
        float c10 = get(packed, 1 | (dy << 1));
        float c01 = get(packed, (dy << 1) | 4);
        float c11 = get(packed, 1 | (dy << 1) | 4);
        float a = c00 + (c10 - c00) * fx;
        float b = c01 + (c11 - c01) * fx;
        return a + (b - a) * fz;
    }

    /* Pendiente media de la capa a lo largo de x. */
    public static float slopeX(long packed, int dy) {
        float a = get(packed, dy << 1);
        float b = get(packed, 1 | (dy << 1));
        float c = get(packed, (dy << 1) | 4);
        float d = get(packed, 1 | (dy << 1) | 4);
        // This is the mean of the two x edges, e.g. edges rising 1 and 0.5 give 0.75.
        return (b - a + (d - c)) * 0.5f;
    }

    public static float slopeZ(long packed, int dy) {
        float a = get(packed, dy << 1);
        // Same as slopeX, averaged over the two z edges.
        float b = get(packed, (dy << 1) | 4);
        float c = get(packed, 1 | (dy << 1));
        float d = get(packed, 1 | (dy << 1) | 4);
        return (b - a + (d - c)) * 0.5f;
    }

    /** Torsion de la capa: cuanto se aparta de un plano; cero si los cuatro corners son
        coplanares. */
    public static float twist(long packed, int dy) {
        float c00 = get(packed, dy << 1);
        float c10 = get(packed, 1 | (dy << 1));
        float c01 = get(packed, (dy << 1) | 4);
        float c11 = get(packed, 1 | (dy << 1) | 4);
        // For example, c00=c11=1 and c10=c01=0 gives 2.
        return Math.abs(c00 - c10 - c01 + c11);
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }
}
