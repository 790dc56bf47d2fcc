// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its registry id, its collision shape and whether it is a fluid. */
public class Block {
    private final ResourceLocation id;
    private final VoxelShape collision;
    private final boolean fluid;
    private final BlockState defaultState = new BlockState(this, Map.of());

    public Block(String id, VoxelShape collision, boolean fluid) {
        this.id = ResourceLocation.m_135820_(id);
        this.collision = collision;
        this.fluid = fluid;
    }

    /**
     * Only the default state exists here; Minecraft lists one state per combination of property
     * values.
     */
    public StateDefinition<Block, BlockState> m_49965_() { return new StateDefinition<>(List.of(defaultState)); }

    public BlockState m_49966_() { return defaultState; }

    /** Host side: the registry id, the collision shape and the fluid flag. */
    public ResourceLocation id() { return id; }

    public VoxelShape collision() { return collision; }

    public boolean fluid() { return fluid; }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
