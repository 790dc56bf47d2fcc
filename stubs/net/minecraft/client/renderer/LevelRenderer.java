// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.renderer;

/** Draws nothing; it counts the requests to rebuild every chunk mesh. */
public class LevelRenderer {
    /** Host side: how many times every chunk mesh was asked to rebuild. */
    public int rebuilds;

    public boolean m_109825_() { return true; }

    public void m_109818_() { rebuilds++; }
}
