/*
 * Tests DisplacementField on synthetic column heights, where ground(top) marks cells at or below a
 * column's top SMOOTH and the rest OPEN. It also covers CornerPack's storage of corners in
 * sixteenths, FieldParams clamping and CornerCache invalidation. at(x, y, z) returns one
 * displacement value, and corners packs a cell's eight corner values into a long. A one-block step
 * at x = 4 gets a +0.5 foot and a -0.5 lip, while steps above maxStep, diagonal pairs, isolated
 * columns and rough ground stay at zero.
 */
package com.welravan.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;

/** The relief engine and the small parts it rests on: corner packing, parameters and the corner cache. */
class FieldTest {

    /** Smooth ground up to the column's top, open air above it. */
    private static TerrainSampler ground(IntBinaryOperator top) {
        return (x, y, z) -> y <= top.applyAsInt(x, z) ? CellKind.SMOOTH : CellKind.OPEN;
    }

    private static DisplacementField field(IntBinaryOperator top, int maxStep, int rampWidth, int minRegion, float roughness, float peak) {
        // Fixes drop and raise at 0.5, both corner weights at 1, subsurfaceDepth at 2 and
        // variability at 0, so only the remaining arguments vary between cases.
        return new DisplacementField(ground(top), new FieldParams(0.5f, 0.5f, maxStep, rampWidth, minRegion, roughness, 1f, 1f, 2, 0f, 0L, peak));
    }

    private static DisplacementField field(IntBinaryOperator top) {
        return new DisplacementField(ground(top), FieldParams.defaults());
    }

    @Test
    void aStepGetsALipAFootARampAndFadingSubsurfaceValues() {
        // Columns below x = 4 top out at y = 2 and the rest at y = 3, so the corner line at x = 4
        // lies on the step edge: y = 3 is the lower surface, raised by 0.5, and y = 4 the upper
        // surface, lowered by 0.5.
        DisplacementField step = field((x, z) -> x < 4 ? 2 : 3);
        assertEquals(0.5f, step.at(4, 3, 7), "foot rises");
        assertEquals(-0.5f, step.at(4, 4, 7), "lip drops");
        assertEquals(0f, step.at(6, 4, 7), "no ramp beyond the edge by default");
        // Below the foot the value fades in thirds: 2/3 of 0.5 is 0.333, which is 5.33 sixteenths,
        // rounded to 5/16; 1/3 gives 2.67, rounded to 3/16; past the depth the value is 0.
        assertEquals(5 / 16f, step.at(4, 2, 7), "one below: two thirds, quantised to sixteenths");
        assertEquals(3 / 16f, step.at(4, 1, 7));
        assertEquals(0f, step.at(4, 0, 7), "deeper than subsurfaceDepth");
        // With a rampWidth of 2, the surface corner one column beyond the edge gets -0.125.
        assertEquals(-0.125f, field((x, z) -> x < 4 ? 2 : 3, 1, 2, 2, 1f, 0.7f).at(5, 4, 7), "ramp over flat ground");
        assertEquals(0L, field((x, z) -> 2).corners(3, 2, 3), "flat ground");

        // The cell (4, 3, 7) stores the lip value -0.5 at its top low-x corner, and its layer 1 is
        // marked displaced.
        long corners = step.corners(4, 3, 7);
        assertTrue(CornerPack.layerDisplaced(corners, 1));
        assertEquals(-0.5f, CornerPack.get(corners, 2), "corner 2 is the top one at low x");
    }

    @Test
    void diagonalPairsStepsAboveMaxStepSmallRegionsAndRoughGroundStayPinned() {
        // Heights are 3 where x < 1 and z < 1 agree and 2 elsewhere, so the corner at (1, 1) sees
        // only diagonal pairs of equal height.
        IntBinaryOperator checker = (x, z) -> (x < 1) == (z < 1) ? 3 : 2;
        assertEquals(0f, field(checker).at(1, 4, 1), "diagonal pair");
        assertEquals(0f, field(checker).at(1, 3, 1));

        IntBinaryOperator cliff = (x, z) -> x < 4 ? 1 : 3;
        assertEquals(0f, field(cliff).at(4, 4, 7), "two blocks above a maxStep of one");
        // A maxStep of 2 with a sixth argument of -1 admits the two-block cliff and gives the same
        // -0.5 lip.
        assertEquals(-0.5f, field(cliff, 2, 0, 2, -1f, 0.7f).at(4, 4, 7), "within a maxStep of two (its 1-3 curve is no saw)");

        IntBinaryOperator pillar = (x, z) -> x == 5 && z == 5 ? 3 : 2;
        // A single raised column stays flat under the default minRegionSize; with a minimum region
        // of 1 it depends on the sixth argument instead: 1 keeps it flat, -1 lets it drop.
        assertEquals(0f, field(pillar).at(5, 4, 5), "one column: below minRegionSize and off the surrounding surface");
        assertEquals(0f, field(pillar, 1, 0, 1, 1f, 0.7f).at(5, 4, 5), "too rough");
        assertEquals(-0.5f, field(pillar, 1, 0, 1, -1f, 0.7f).at(5, 4, 5));

        // The heights fall off quadratically from (5, 5) with a top of 3; with the default peak
        // tolerance the top corner drops, and a peak argument of -1 turns the fit off.
        IntBinaryOperator dome = (x, z) -> (int) Math.floor(3 - 0.25 * ((x - 5) * (x - 5) + (z - 5) * (z - 5)));
        assertEquals(-0.5f, field(dome).at(5, 4, 5), "a small hill top fits the surface around it");
        assertEquals(0f, field(dome, 1, 0, 2, 1f, -1f).at(5, 4, 5), "fit disabled");

        // Heights alternating between 2 and 3 along x form a saw that stays flat unless the sixth
        // argument is -1.
        IntBinaryOperator saw = (x, z) -> (x & 1) == 0 ? 2 : 3;
        assertEquals(0f, field(saw, 1, 0, 1, 1f, 0.7f).at(5, 4, 0), "saw teeth");
        assertEquals(-0.5f, field(saw, 1, 0, 1, -1f, 0.7f).at(5, 4, 0));

        // Marking cell x = 3, y = 3 PINNED at every z fixes the lip corner at x = 4 at zero.
        TerrainSampler pinned = (x, y, z) -> x == 3 && y == 3 ? CellKind.PINNED : ground((a, b) -> a < 4 ? 2 : 3).kind(x, y, z);
        assertEquals(0f, new DisplacementField(pinned, FieldParams.defaults()).at(4, 4, 3), "a pinned neighbour fixes the corner");
    }

    @Test
    void cornerPackRoundsClampsAndInterpolates() {
        // 0.53 × 16 = 8.48 rounds to 8 sixteenths, which is 0.5.
        long p = CornerPack.with(0L, 3, 0.53f);
        assertEquals(0.5f, CornerPack.get(p, 3), "nearest sixteenth");
        // Each corner holds a signed byte of sixteenths, so 100 clamps to 127/16 = 7.9375 and -100
        // to -128/16 = -8.
        assertEquals(127 / 16f, CornerPack.get(CornerPack.with(0L, 7, 100f), 7));
        assertEquals(-8f, CornerPack.get(CornerPack.with(0L, 0, -100f), 0));
        assertEquals(0f, CornerPack.get(CornerPack.with(p, 3, 0f), 3), "overwrites");
        // Corner 3 lies in layer 1, so only that layer reports a displacement.
        assertFalse(CornerPack.layerDisplaced(p, 0));
        assertTrue(CornerPack.layerDisplaced(p, 1));
        long top = CornerPack.with(CornerPack.with(0L, 3, 1f), 7, 1f); // top layer, high x
        // At the cell centre the trilinear value is the mean of all eight corners: two corners at
        // 1 and six at 0 give 2/8 = 0.25.
        assertEquals(0.25f, CornerPack.trilerp(top, 0.5f, 0.5f, 0.5f));
        // Coordinates beyond the cell clamp to its bounds, landing on a corner that holds 1.
        assertEquals(1f, CornerPack.trilerp(top, 2f, 2f, 0f), "clamped into the cell");
        // The top layer rises by 1 across x and stays level along z; its two high-x corners are
        // equal, so it has no twist, while a single raised corner twists it by 1.
        assertEquals(1f, CornerPack.slopeX(top, 1));
        assertEquals(0f, CornerPack.slopeZ(top, 1));
        assertEquals(0f, CornerPack.twist(top, 1));
        assertEquals(1f, CornerPack.twist(CornerPack.with(0L, 3, 1f), 1));
    }

    @Test
    void paramsClampAndScaleDropAndRaiseTogether() {
        // Every argument is out of range or unbalanced: drop 0.9 and raise 0.6 sum to 1.5 and are
        // scaled by 1/1.5 to 0.6 and 0.4. maxStep clamps to 3, rampWidth to 0, the minimum region
        // to 16, both weights into 0 to 1, subsurfaceDepth to 3, variability to 1 and peak
        // tolerance to 0.95.
        FieldParams p = new FieldParams(0.9f, 0.6f, 9, -2, 40, 2f, 3f, -1f, 7, 5f, 1L, 2f);
        assertEquals(0.6f, p.drop, 1e-6f);
        assertEquals(0.4f, p.raise, 1e-6f);
        assertEquals(3, p.maxStep);
        assertEquals(0, p.rampWidth);
        assertEquals(16, p.minRegionSize);
        assertEquals(1f, p.outerCornerWeight);
        assertEquals(0f, p.innerCornerWeight);
        assertEquals(3, p.subsurfaceDepth);
        assertEquals(1f, p.variability);
        assertEquals(0.95f, p.peakTolerance);
        assertEquals(0 + 17 + 1, p.influenceRadius());
        assertEquals(FieldParams.DEFAULT_PEAK_TOLERANCE, FieldParams.defaults().peakTolerance);
    }

    @Test
    void cornerCacheEntriesDieWithTheirOwnerParamsEpochAndArea() {
        CornerCache cache = new CornerCache(6);
        Object level = new Object(), params = new Object();
        // A lookup misses first; store writes under the coordinates just looked up, and value()
        // returns the stored pack after the next hit.
        assertFalse(cache.lookup(level, params, 100, 64, 100));
        cache.store(100, 64, 100, 42L);
        assertTrue(cache.lookup(level, params, 100, 64, 100));
        assertEquals(42L, cache.value());
        // A lookup with another level owner resets the cache, so after storing there, going back
        // to the first level misses as well.
        assertFalse(cache.lookup(new Object(), params, 100, 64, 100), "another level");
        cache.store(100, 64, 100, 42L);
        assertFalse(cache.lookup(level, params, 100, 64, 100), "back to the first level: reset");
        cache.store(100, 64, 100, 42L);
        // invalidateArea is static and so reaches this instance; an area centred at 130 leaves the
        // entry at x = 100 alone, while one centred at 110 removes it.
        CornerCache.invalidateArea(130, 100, 8);
        assertTrue(cache.lookup(level, params, 100, 64, 100), "another chunk region");
        CornerCache.invalidateArea(110, 100, 8);
        assertFalse(cache.lookup(level, params, 100, 64, 100), "its region was invalidated");
        cache.store(100, 64, 100, 42L);
        CornerCache.invalidateAll();
        assertFalse(cache.lookup(level, params, 100, 64, 100));
        // key depends on coordinate order, so (1, 2, 3) and (3, 2, 1) give different keys.
        assertNotEquals(CornerCache.key(1, 2, 3), CornerCache.key(3, 2, 1));
    }
}
