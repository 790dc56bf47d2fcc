// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(String id) { super(id, Shapes.m_83040_(), false); }
}
