// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    boolean m_46805_(BlockPos pos);

    ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load);

    int m_6924_(Heightmap.Types type, int x, int z);
}
