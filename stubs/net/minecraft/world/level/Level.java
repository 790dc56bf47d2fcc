// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/** A world that keeps its block states in a map: air elsewhere, every chunk loaded, build height -64..319. */
public abstract class Level implements LevelReader {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final GameRules gameRules = new GameRules();

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Flags are ignored and the answer is always true; Minecraft updates by the flags and answers
     * false when nothing changed.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        return true;
    }

    @Override
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return new ChunkAccess() {
            @Override
            public BlockState m_8055_(BlockPos pos) { return Level.this.m_8055_(pos); }
        };
    }

    @Override
    public boolean m_46805_(BlockPos pos) { return true; }

    public boolean m_151562_(int y) { return y < -64 || y >= 320; }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = -64;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            BlockState s = e.getValue();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() >= top
                    && (!s.m_60812_(this, p).m_83281_() || !s.m_60819_().m_76178_())) top = p.m_123342_() + 1;
        }
        return top;
    }

    /** Players in this level; a player joins the level it is created in. */
    public List<Player> m_6907_() { return players; }

    public GameRules m_46469_() { return gameRules; }
}
