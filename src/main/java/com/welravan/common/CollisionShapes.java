package com.welravan.common;

import com.welravan.core.CollisionProfile;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Cache of collision shapes for smooth and open cells, keyed by the packed cell corners. */
public final class CollisionShapes
{
    /**
     * Keyed by corners only, so a later call with the same corners but another slice count returns
     * the shape built first.
     */
    private static final ConcurrentHashMap<Long, VoxelShape> SMOOTH = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, VoxelShape> OPEN = new ConcurrentHashMap<>();

    private CollisionShapes() {}

    public static void clear() { SMOOTH.clear(); OPEN.clear(); }

    public static VoxelShape smooth(long corners, int slices)
    {
        return SMOOTH.computeIfAbsent(corners, c -> build(CollisionProfile.smoothCell(c, slices), slices));
    }

    public static VoxelShape open(long corners, int slices)
    {
        return OPEN.computeIfAbsent(corners, c -> build(CollisionProfile.openCell(c, slices), slices));
    }

    /** Builds the union of one box per column of a slices x slices height grid, skipping columns of (near) zero height. */
    private static VoxelShape build(float[] heights, int slices)
    {
        VoxelShape shape = Shapes.m_83040_();
        for (int z = 0; z < slices; ++z) for (int x = 0; x < slices; ++x)
        {
            float h = heights[z * slices + x];
            // Columns at or below 0.001 are skipped and heights above 1 are clamped; with slices =
            // 4, column x = 1 spans 0.25 to 0.5.
            if (h <= 0.001f) continue;
            shape = Shapes.m_83110_(shape, Shapes.m_83048_(x / (double) slices, 0, z / (double) slices, (x + 1) / (double) slices, Math.min(1.0, h), (z + 1) / (double) slices));
        }
        return shape.m_83296_();
    }
}
