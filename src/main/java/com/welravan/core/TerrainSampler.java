package com.welravan.core;

/**
 * Read-only access to the kind of cell at a block position.
 */
@FunctionalInterface
public interface TerrainSampler {
    /**
     * Queried for cells well away from the requested ones, across the fit window and the step
     * range.
     */
    CellKind kind(int x, int y, int z);
}
