package com.welravan.core;

/**
 * Clasificacion de un bloque para el campo de desplazamiento.
 */
public enum CellKind {

    SMOOTH,

    PINNED,

    OPEN,

    FLUID;

    /** PINNED y FLUID fijan los vertices que tocan. */
    public boolean fixesVertices() {
        // SMOOTH and OPEN never return true here.
        return this == PINNED || this == FLUID;
    }
}
