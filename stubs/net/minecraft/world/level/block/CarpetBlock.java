// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class CarpetBlock extends Block {
    public CarpetBlock(String id) { super(id, Shapes.m_83048_(0, 0, 0, 1, 1 / 16.0, 1), false); }
}
