// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;

public class StateDefinition<O, S> {
    private final List<S> states;

    public StateDefinition(List<S> states) { this.states = states; }

    public List<S> m_61056_() { return states; }
}
