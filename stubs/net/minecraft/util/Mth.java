// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Exact here; Minecraft reads sine and cosine from a lookup table, so results differ slightly.
     */
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }
}
