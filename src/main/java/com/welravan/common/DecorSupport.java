package com.welravan.common;

import com.welravan.core.DecorInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Field-side decoration queries. */
public final class DecorSupport
{
    private DecorSupport() {}

    /** The field's decoration info for a decorated block at the position, or null when the block is not an active decoration. */
    public static DecorInfo infoFor(BlockGetter level, BlockPos pos, BlockState state)
    {
        // Returns null before the field is looked up, so non-decorations cost no field access.
        if (SmoothRuntime.decorKindIfActive(state) == DecorKind.NONE) return null;
        // Coordinates are passed as plain ints, so the field never holds on to the caller's
        // position object.
        return SmoothRuntime.fieldFor(level).decor(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** The decoration tilt for blocks that stand upright, 0 otherwise */
    public static float tiltFor(BlockState state) { return SmoothRuntime.decorKindIfActive(state).standsUp() ? SmoothRuntime.decorTilt() : 0; }
}
