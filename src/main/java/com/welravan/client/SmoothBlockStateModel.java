/*
 * Wraps a block model so that smooth blocks with a non-zero packed corner value render through
 * deformed parts, and all other blocks fall back to the plain delegate. shapeFor reads the packed
 * top corners and top normals from the level's displacement field, and both collectParts and
 * createGeometryKey call it, so the two always agree on whether a block is deformed. Each delegate
 * part is wrapped in a DeformedPart that reshapes its quads with QuadDeformer on first request.
 * The geometry key carries the same two longs, so cached geometry is keyed by the surface shape as
 * well as by the inner key.
 */
package com.welravan.client;

import com.welravan.common.SmoothRuntime;
import com.welravan.core.DisplacementField;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

/**
 * Wraps a block's baked model and rewrites every emitted quad onto the slope-aware surface based
 * on the block's live displacement field.
 */
public final class SmoothBlockStateModel extends DelegateBlockStateModel {

    /**
     * Record equality compares the inner key and both longs, so positions sharing an inner key but
     * with different corners or normals get distinct keys.
     */
    private record GeometryKey(Object inner, long corners, long normals) {}

    public SmoothBlockStateModel(BlockStateModel inner) {
        super(inner);
    }

    /** Packed top corners + top normals for this block position, or zeros when not smooth. */
    private static long[] shapeFor(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // The normals slot is also zero here, but callers test only the corners slot.
        if (!SmoothRuntime.renderEnabled() || !SmoothRuntime.isSmooth(state)) {
            return new long[]{0L, 0L};
        }
        DisplacementField field = SmoothRuntime.fieldFor(level);
        long corners = field.corners(pos.getX(), pos.getY(), pos.getZ());
        // A corners value of zero counts as "no shape", so the normals lookup is skipped and the
        // block renders undeformed.
        if (corners == 0L) {
            return new long[]{0L, 0L};
        }
        return new long[]{corners, field.topNormals(pos.getX(), pos.getY(), pos.getZ())};
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                             List<BlockStateModelPart> parts) {
        long[] shape = shapeFor(level, pos, state);
        if (shape[0] == 0L) {
            super.collectParts(level, pos, state, random, parts);
            return;
        }
        // Parts go into a scratch list first so each one can be wrapped before it reaches the
        // caller's list; entries already in parts are left alone.
        List<BlockStateModelPart> original = new ArrayList<>();
        delegate.collectParts(level, pos, state, random, original);
        for (BlockStateModelPart part : original) {
            parts.add(new DeformedPart(part, shape[0], shape[1]));
        }
    }

    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        Object inner = delegate.createGeometryKey(level, pos, state, random);
        long[] shape = shapeFor(level, pos, state);
        // A null inner key is returned as is rather than wrapped.
        if (shape[0] == 0L || inner == null) {
            return inner;
        }
        // Fold the corner + normal data into the key so the baked geometry is not reused when the
        // surface changes.
        return new GeometryKey(inner, shape[0], shape[1]);
    }

    /** Per-part wrapper that deforms each face's quads once and caches the result. */
    private static final class DeformedPart implements BlockStateModelPart {
        private final BlockStateModelPart original;
        private final long corners;
        private final long normals;
        private final List<BakedQuad>[] cache;

        @SuppressWarnings("unchecked")
        DeformedPart(BlockStateModelPart original, long corners, long normals) {
            this.original = original;
            this.corners = corners;
            this.normals = normals;
            // Slots 0 to 5 hold the six Direction ordinals, and slot 6 holds the quads for a null
            // side.
            this.cache = (List<BakedQuad>[]) new List[7]; // 6 directions + null (unculled)
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            // For example, a null side maps to slot 6, and Direction.UP, ordinal 1, maps to slot
            // 1.
            int i = side == null ? 6 : side.ordinal();
            List<BakedQuad> out = cache[i];
            // The first request for a side builds and stores its list, and later requests return
            // that same list; an empty result is cached too, since it is not null.
            if (out == null) {
                out = new ArrayList<>();
                QuadDeformer.addDeformed(out, original.getQuads(side), corners, normals);
                cache[i] = out;
            }
            return out;
        }

        @Override
        public boolean useAmbientOcclusion() {
            return original.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return original.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return original.materialFlags();
        }
    }

}
