// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The host's block-collision query: walks the cells of a box and takes each block's collision shape. */
public class BlockCollisions implements Iterator<VoxelShape> {
    private final CollisionGetter collisionGetter;
    private final CollisionContext context;
    private final boolean onlySuffocatingBlocks;
    private final ArrayDeque<BlockPos> cells = new ArrayDeque<>();
    private VoxelShape next;

    public BlockCollisions(CollisionGetter getter, Entity entity, AABB box, boolean onlySuffocatingBlocks) {
        this.collisionGetter = getter;
        this.context = entity == null ? new CollisionContext() {} : new EntityCollisionContext(entity);
        this.onlySuffocatingBlocks = onlySuffocatingBlocks;
        // All cells of the grown box are queued up front, unlike the host, which skips outer-edge
        // cells unless a block has a large collision shape.
        for (int x = (int) Math.floor(box.f_82288_ - 1E-7) - 1; x <= (int) Math.floor(box.f_82291_ + 1E-7) + 1; x++)
            for (int y = (int) Math.floor(box.f_82289_ - 1E-7) - 1; y <= (int) Math.floor(box.f_82292_ + 1E-7) + 1; y++)
                for (int z = (int) Math.floor(box.f_82290_ - 1E-7) - 1; z <= (int) Math.floor(box.f_82293_ + 1E-7) + 1; z++)
                    cells.add(new BlockPos(x, y, z));
    }

    private VoxelShape computeNext() {
        while (!cells.isEmpty()) {
            BlockPos pos = cells.poll();
            BlockState state = collisionGetter.m_8055_(pos);
            if (onlySuffocatingBlocks && state.m_60812_(collisionGetter, pos) != Shapes.m_83144_()) continue;
            VoxelShape shape = state.m_60742_(collisionGetter, pos, context);
            // Any non-empty shape is returned, unlike the host, which keeps only shapes that
            // overlap the queried box.
            if (!shape.m_83281_()) return shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        if (next == null) next = computeNext();
        return next != null;
    }

    @Override
    public VoxelShape next() {
        if (!hasNext()) throw new NoSuchElementException();
        VoxelShape s = next;
        next = null;
        return s;
    }
}
