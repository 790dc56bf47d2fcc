// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    /** The collision shapes of the blocks a box touches, in world coordinates (walked by {@link BlockCollisions}). */
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        return () -> new BlockCollisions(this, entity, box, false);
    }
}
