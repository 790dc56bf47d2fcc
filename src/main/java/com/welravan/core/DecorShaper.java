package com.welravan.core;

/**
 * Deforma los vertices de la decoracion: los levanta con la capa inferior de la celda y,
 * si hay inclinacion, los desplaza en horizontal segun la pendiente y la altura.
 */
public final class DecorShaper {

    /** Desplazamiento horizontal maximo por unidad de altura. */
    public static final float MAX_LEAN = 0.45f;

    /** Altura hasta la que un vertice cuenta como base. */
    public static final float LOW = 0.1f;

    /** Elevacion minima extra de los vertices de la base. */
    public static final float BASE_LIFT = 0.004f;

    private DecorShaper() {}

    /**
     * Deforma los cuatro vertices de un quad. {@code x}, {@code y}, {@code z} son las
     * coordenadas dentro de la celda y se modifican en el sitio.
     */
    public static void apply(float[] x, float[] y, float[] z, DecorInfo info, float tilt) {
        long corners = info.corners();
        float lx = 0f;
        float lz = 0f;
        if (tilt > 0f) {
            // The lean runs against the slope, scaled by tilt and capped per unit of height. A
            // tilt of 0 or less leaves x and z unchanged.
            lx = clamp(-CornerPack.slopeX(corners, 0) * tilt, MAX_LEAN);
            lz = clamp(-CornerPack.slopeZ(corners, 0) * tilt, MAX_LEAN);
        }
        // For example, a twist of 0.5 gives 0.004 + 0.125 = 0.129.
        float lowLift = BASE_LIFT + 0.25f * CornerPack.twist(corners, 0);
        for (int i = 0; i < 4; i++) {
            // Vertices outside the cell take the lift at the nearest edge. The lean below uses the
            // unclamped height.
            float fx = clamp01(x[i]);
            float fz = clamp01(z[i]);
            float lift = CornerPack.bilerp(corners, 0, fx, fz);
            // La inclinacion crece con la altura del vertice sobre la base de la planta.
            float height = y[i] + info.baseCells();
            // Only the lowest vertices of decoration whose baseCells is 0 get the extra lift.
            if (y[i] <= LOW && info.baseCells() == 0) lift += lowLift;
            x[i] += lx * height;
            z[i] += lz * height;
            y[i] += lift;
        }
    }

    private static float clamp(float v, float m) {
        return v < -m ? -m : v > m ? m : v;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }
}
