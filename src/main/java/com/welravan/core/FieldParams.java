package com.welravan.core;

/**
 * Tuning for the displacement field. Values are clamped to their ranges, and
 * drop and raise are scaled down together when their sum exceeds 1.
 */
public final class FieldParams {

    /** How far a lip edge drops, 0..1. */
    public final float drop;
    /** How far a foot edge rises, 0..1. */
    public final float raise;
    /** Largest step height smoothed, 1..3. */
    public final int maxStep;
    /** Width of the ramp over flat ground, 0..3. */
    public final int rampWidth;
    /** Smallest surface region smoothed without a fit, 1..16. */
    public final int minRegionSize;
    /** Largest allowed second difference of column tops; negative disables the check. */
    public final float maxRoughness;
    /** Weight of outer corners, 0..1. */
    public final float outerCornerWeight;
    /** Weight of inner corners, 0..1. */
    public final float innerCornerWeight;
    /** How deep surface values carry into interior corners, 0..3. */
    public final int subsurfaceDepth;
    /** Random variation of edge values, 0..1. */
    public final float variability;
    /** Seed for the variation. */
    public final long seed;

    /** Largest peak of the surface fit accepted; negative disables fitting. */
    public final float peakTolerance;

    /** Peak tolerance used by the short constructor. */
    public static final float DEFAULT_PEAK_TOLERANCE = 0.7f;

    public FieldParams(float drop, float raise,
                       int maxStep, int rampWidth, int minRegionSize, float maxRoughness,
                       float outerCornerWeight, float innerCornerWeight, int subsurfaceDepth, float variability, long seed
                              ) {
        this(drop, raise, maxStep, rampWidth, minRegionSize, maxRoughness, outerCornerWeight, innerCornerWeight, subsurfaceDepth,
                variability, seed, DEFAULT_PEAK_TOLERANCE);
    }

    /** Full form, with an explicit peak tolerance, capped at 0.95. */
    public FieldParams(float drop, float raise,
                       int maxStep, int rampWidth, int minRegionSize, float maxRoughness,
                       float outerCornerWeight, float innerCornerWeight, int subsurfaceDepth, float variability, long seed, float peakTolerance) {
        float dropClamped = clamp01(drop);
        float raiseClamped = clamp01(raise);
        // For example, 0.8 and 0.6 are scaled by 1/1.4 to about 0.571 and 0.429. This keeps their
        // ratio and brings the sum to 1.
        if (dropClamped + raiseClamped > 1f) {
            float scale = 1f / (dropClamped + raiseClamped);
            dropClamped *= scale;
            raiseClamped *= scale;
        }
        this.drop = dropClamped;
        this.raise = raiseClamped;
        this.maxStep = Math.max(1, Math.min(3, maxStep));
        this.rampWidth = Math.max(0, Math.min(3, rampWidth));
        // At most 16, the capacity of the field's region member buffer.
        this.minRegionSize = Math.max(1, Math.min(16, minRegionSize));
        // Not clamped, so a negative value keeps the roughness check off.
        this.maxRoughness = maxRoughness;
        this.outerCornerWeight = clamp01(outerCornerWeight);
        this.innerCornerWeight = clamp01(innerCornerWeight);
        this.subsurfaceDepth = Math.max(0, Math.min(3, subsurfaceDepth));
        this.variability = clamp01(variability);
        this.seed = seed;
        // Capped from above only, so a negative value is kept and disables fitting.
        this.peakTolerance = Math.min(peakTolerance, 0.95f);
    }

    public static FieldParams defaults() {
        // Half-block drop and raise, single steps, no ramp, regions of 2, roughness 1, full corner
        // weights, subsurface depth 2, no variation, and peak tolerance 0.7.
        return new FieldParams(0.5f, 0.5f, 1, 0, 2, 1f, 1f, 1f, 2, 0f, 0L);
    }

    /** Margin around a changed box within which displacements may change. */
    public int influenceRadius() {
        // With the defaults this gives 0 + max(3, 5) + 1 = 6.
        return rampWidth + Math.max(minRegionSize + 1, 5) + 1;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
