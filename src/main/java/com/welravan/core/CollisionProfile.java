package com.welravan.core;

/**
 * Alturas de columna de la forma de colision de una celda: una rejilla de slices x slices,
 * indice z * slices + x, alturas en bloques desde el suelo de la celda. Cada columna llega a lo
 * mas alto de la superficie visible sobre ella, asi que columnas vecinas difieren como mucho en
 * la pendiente de un corte.
 */
public final class CollisionProfile {

    private CollisionProfile() {}

    /** Celda lisa: la superficie es su cara superior desplazada (capa 1). */
    public static float[] smoothCell(long corners, int slices) {
        return heights(corners, 1, 1f, slices);
    }

    /** Celda abierta: el suelo que sube dentro de ella desde sus corners inferiores (capa 0). */
    public static float[] openCell(long corners, int slices) {
        return heights(corners, 0, 0f, slices);
    }

    private static float[] heights(long corners, int dy, float base, int slices) {
        // slices 0 gives an empty profile; a negative value throws NegativeArraySizeException.
        float[] h = new float[slices * slices];
        for (int z = 0; z < slices; z++) {
            for (int x = 0; x < slices; x++) {
                // Column bounds as fractions of the cell. With slices 4, x=1 spans 0.25..0.5.
                float x0 = (float) x / slices, x1 = (float) (x + 1) / slices;
                float z0 = (float) z / slices, z1 = (float) (z + 1) / slices;
                // La superficie es bilineal: su maximo sobre la columna esta en una esquina de la columna.
                float top = Math.max(Math.max(CornerPack.bilerp(corners, dy, x0, z0), CornerPack.bilerp(corners, dy, x1, z0)),
                        Math.max(CornerPack.bilerp(corners, dy, x0, z1), CornerPack.bilerp(corners, dy, x1, z1)));
                // Layer 1 (smooth cell) adds one block to its corner heights; layer 0 (open cell)
                // adds nothing.
                h[z * slices + x] = base + top;
            }
        }
        return h;
    }
}
