// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.collision(); }

    /**
     * Ignores the context; in the game some blocks, such as scaffolding, shape their collision by
     * the entity.
     */
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return m_60812_(level, pos); }

    /**
     * Only air itself counts here; in the game cave air and void air are air too.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public FluidState m_60819_() { return new FluidState(!block.fluid()); }

    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block.id()); }

    public Block m_60734_() { return block; }

    public <T> BlockState m_61124_(Property<T> property, T value) {
        Map<Property<?>, Object> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** Host side: the variant string of the model id, e.g. "half=lower". */
    public String variant() {
        Map<String, String> sorted = new TreeMap<>();
        values.forEach((p, v) -> sorted.put(p.name(), v.toString().toLowerCase()));
        return String.join(",", sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList());
    }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : "[" + variant() + "]"); }
}
