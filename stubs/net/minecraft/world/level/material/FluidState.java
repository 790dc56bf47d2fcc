// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) { this.empty = empty; }

    public boolean m_76178_() { return empty; }
}
