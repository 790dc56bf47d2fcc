// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.phys;

public class Vec2 {
    public final float f_82470_, f_82471_;

    public Vec2(float x, float y) {
        f_82470_ = x;
        f_82471_ = y;
    }

    public float m_165912_() { return f_82470_ * f_82470_ + f_82471_ * f_82471_; }
}
