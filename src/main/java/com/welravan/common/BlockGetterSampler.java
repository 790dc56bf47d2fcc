package com.welravan.common;

import com.welravan.core.CellKind;
import com.welravan.core.TerrainSampler;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

/**
 * The {@link TerrainSampler} used for block queries. Classifies blocks of the bound {@link BlockGetter} into {@link CellKind}s,
 * memoizing results per binding and caching the last chunk looked up. Positions in chunks that are not available are classified
 * {@link CellKind#PINNED} and flag the binding {@link #incomplete()}.
 */
public final class BlockGetterSampler implements TerrainSampler
{
    /** Tag of blocks that are smoothed. */
    public static final TagKey<Block> SMOOTHABLE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("welravan", "smoothable"));

    /** Tag of blocks treated as open space so the surface follows beneath them. */
    public static final TagKey<Block> FOLLOWS_SURFACE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("welravan", "follows_surface"));

    /**
     * Cached once so a memo byte maps back to its kind without copying values() on every hit.
     */
    private static final CellKind[] KINDS = CellKind.values();

    /** Memo table size as a power of two. */
    private static final int MEMO_BITS = 13;

    /**
     * Reused by every read, so one sampler must not serve two reads at once.
     */
    private final BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

    /** The bound level, compared by reference. */
    private BlockGetter level;

    /** The query the current binding belongs to, or null after a bare {@link #bind(BlockGetter)}. */
    private Object query;

    // Direct-mapped, stamped memo of packed (x, y, z) -> kind: a slot is live iff its stamp equals the current generation.
    private final long[] memoKeys = new long[1 << MEMO_BITS];
    private final int[] memoStamps = new int[1 << MEMO_BITS];
    private final byte[] memoKinds = new byte[1 << MEMO_BITS];
    /**
     * Starts at 1 so the zero stamps of a fresh table never count as live.
     */
    private int memoGen = 1;

    // Last chunk looked up, reused while reads stay within it
    private ChunkAccess chunk;
    private int chunkX;
    private int chunkZ;

    private boolean incomplete;

    /** Binds to a level without a query and drops all memoized state. */
    public void bind(BlockGetter level) { this.level = level; this.query = null; forget(); }

    /** Binds to a (level, query) pair. Returns false, keeping the memo, when already bound to this same level and non-null query;
     * otherwise rebinds, drops memoized state and returns true. */
    public boolean bindQuery(BlockGetter level, Object query)
    {
        // A null query never matches, so binding with a null query always rebinds and forgets.
        if (level == this.level && query == this.query && query != null) return false;
        this.level = level; this.query = query; forget();
        return true;
    }

    /** Whether a read since the last binding hit an unavailable chunk and was answered as {@link CellKind#PINNED}. */
    public boolean incomplete() { return incomplete; }

    /** Drops every memo entry, the cached chunk and the incomplete flag. */
    private void forget()
    {
        // Retire all rows by bumping the generation; on wrap-around clear the stamps so no old row can match
        if (++memoGen == 0) { Arrays.fill(memoStamps, 0); memoGen = 1; }
        chunk = null;
        incomplete = false;
    }

    @Override
    public CellKind kind(int x, int y, int z)
    {
        // x and z in 26 bits each, y in 12 bits: three fields in one long
        long key = ((long) (x & 0x3FF_FFFF) << 38) | ((long) (z & 0x3FF_FFFF) << 12) | (y & 0xFFF);

        // Fibonacci hash into the top MEMO_BITS bits
        int slot = (int) (key * -7046029254386353131L >>> (64 - MEMO_BITS));

        if (memoStamps[slot] == memoGen && memoKeys[slot] == key) return KINDS[memoKinds[slot]];

        // A PINNED answer for an unavailable chunk is memoized too, so it stays PINNED until the
        // next binding.
        CellKind kind = read(x, y, z);
        // Direct-mapped: a colliding position simply overwrites the slot's previous entry.
        memoStamps[slot] = memoGen;
        memoKeys[slot] = key;
        memoKinds[slot] = (byte) kind.ordinal();
        return kind;
    }

    private CellKind read(int x, int y, int z)
    {
        mutable.m_122178_(x, y, z);

        if (level instanceof Level lvl)
        {
            // Arithmetic shift floors negatives, e.g. x = -1 gives chunk -1 and x = 17 gives chunk
            // 1.
            int cx = x >> 4, cz = z >> 4;
            if (chunk == null || cx != chunkX || cz != chunkZ)
            {
                // Look the chunk up without loading it
                chunk = lvl.m_6522_(cx, cz, ChunkStatus.f_62326_, false); chunkX = cx; chunkZ = cz;
                // The coordinates are recorded while chunk stays null, so the next read in this
                // column tries the lookup again.
                if (chunk == null) { incomplete = true; return CellKind.PINNED; }
            }

            // This y test runs only after the chunk is found, so an unavailable chunk answers
            // PINNED for every y.
            if (lvl.m_151562_(y)) return CellKind.OPEN;
            return classify(chunk.m_8055_(mutable));
        }

        // A LevelReader reporting the position unavailable answers PINNED and flags the binding;
        // any other getter is read as is.
        if (level instanceof LevelReader reader && !reader.m_46805_(mutable))
        {
            incomplete = true;
            return CellKind.PINNED;
        }
        return classify(level.m_8055_(mutable));
    }

    /**
     * Order decides overlaps: a state caught by the fluid test is FLUID even if tagged smoothable,
     * and smoothable wins over follows-surface.
     */
    public static CellKind classify(BlockState state)
    {
        if (state.m_60795_()) return CellKind.OPEN;

        if (!state.m_60819_().m_76178_()) return CellKind.FLUID;

        if (state.m_204336_(SMOOTHABLE)) return CellKind.SMOOTH;

        if (state.m_204336_(FOLLOWS_SURFACE)) return CellKind.OPEN;

        // Blocks without collision count as open space
        if (state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_()) return CellKind.OPEN;

        return CellKind.PINNED;
    }
}
