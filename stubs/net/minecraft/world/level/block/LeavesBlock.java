// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;

public class LeavesBlock extends Block {
    public static final BooleanProperty f_54419_ = new BooleanProperty("persistent");

    public LeavesBlock(String id) { super(id, Shapes.m_83144_(), false); }
}
