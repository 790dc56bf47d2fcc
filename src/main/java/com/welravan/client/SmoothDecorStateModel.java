/*
 * Wraps a decorative block's model so that, whenever DecorSupport yields decor info for the
 * position, each delegate part is replaced by a DecorPart that reshapes its quads with
 * DecorDeformer using that info and the state's tilt. When no info is found, both collectParts and
 * createGeometryKey pass straight through to the delegate. The geometry key folds in the info and
 * tilt, so cached geometry differs whenever either one does.
 */
package com.welravan.client;

import com.welravan.common.DecorSupport;
import com.welravan.core.DecorInfo;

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
 * Wraps a decorative block's baked model and deforms its geometry to the slope, using the decor
 * info and tilt supplied by {@link DecorSupport}.
 */
public final class SmoothDecorStateModel extends DelegateBlockStateModel {

    /**
     * Equality depends on DecorInfo's own equals, so keys built from different info objects match
     * only if DecorInfo treats them as equal.
     */
    private record GeometryKey(Object inner, DecorInfo info, float tilt) {}

    public SmoothDecorStateModel(BlockStateModel inner) {
        super(inner);
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                             List<BlockStateModelPart> parts) {
        // A null info means the block is not deformed, and the delegate's parts are added
        // unwrapped.
        DecorInfo info = DecorSupport.infoFor(level, pos, state);
        if (info == null) {
            super.collectParts(level, pos, state, random, parts);
            return;
        }
        // Tilt depends only on the block state and is read once here, then shared by every wrapped
        // part.
        float tilt = DecorSupport.tiltFor(state);
        List<BlockStateModelPart> original = new ArrayList<>();
        delegate.collectParts(level, pos, state, random, original);
        for (BlockStateModelPart part : original) {
            parts.add(new DecorPart(part, info, tilt));
        }
    }

    /**
     * This looks up the info again instead of reusing the collectParts result, and it passes a
     * null inner key back unchanged.
     */
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        Object inner = delegate.createGeometryKey(level, pos, state, random);
        DecorInfo info = DecorSupport.infoFor(level, pos, state);
        if (info == null || inner == null) {
            return inner;
        }
        // Fold decor info + tilt into the key so baked geometry is not reused when conditions change.
        return new GeometryKey(inner, info, DecorSupport.tiltFor(state));
    }

    /** Per-part wrapper that deforms each face's quads once and caches the result. */
    private static final class DecorPart implements BlockStateModelPart {
        private final BlockStateModelPart original;
        private final DecorInfo info;
        private final float tilt;
        private final List<BakedQuad>[] cache;

        @SuppressWarnings("unchecked")
        DecorPart(BlockStateModelPart original, DecorInfo info, float tilt) {
            this.original = original;
            this.info = info;
            this.tilt = tilt;
            // Seven slots: six for the Direction ordinals and a seventh for the unculled,
            // null-side quads.
            this.cache = (List<BakedQuad>[]) new List[7];
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            // A null side uses slot 6, and every other side uses its ordinal.
            int i = side == null ? 6 : side.ordinal();
            List<BakedQuad> out = cache[i];
            // Each side is deformed at most once per DecorPart, and later calls return the cached
            // list.
            if (out == null) {
                out = new ArrayList<>();
                DecorDeformer.addDeformed(out, original.getQuads(side), info, tilt);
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
