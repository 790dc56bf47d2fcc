// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108568_, f_108569_, f_108570_, f_108571_, f_108572_, f_108573_;

    public void m_214106_(boolean isSneaking, float sneakingSpeedMultiplier) {}

    public Vec2 m_108575_() { return new Vec2(f_108566_, f_108567_); }
}
