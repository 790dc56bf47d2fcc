// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translations (the only transform this mod applies). */
public class PoseStack {
    private final Deque<double[]> poses = new ArrayDeque<>(java.util.List.of(new double[3]));

    public void m_85836_() { poses.push(poses.peek().clone()); }

    public void m_85837_(double x, double y, double z) {
        double[] p = poses.peek();
        p[0] += x;
        p[1] += y;
        p[2] += z;
    }

    public void m_85849_() { poses.pop(); }

    /** Host side: the current translation. */
    public double[] translation() { return poses.peek().clone(); }
}
