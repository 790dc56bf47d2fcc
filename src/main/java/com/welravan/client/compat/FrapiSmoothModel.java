/*
 * Bends terrain blocks through the Fabric renderer. When rendering is enabled and the state counts
 * as smooth, it reads packed corner height deltas for the block position from the view's
 * DisplacementField. It reads top normals only when some corner moves. It then emits the wrapped
 * model's quads through a FrapiDeformer transform. Zero corners mean nothing moves, so the model
 * delegates directly.
 */
package com.welravan.client.compat;

import com.welravan.client.SmoothBakedModel;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.DisplacementField;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * FRAPI-aware wrapper: emits the inner model's quads through a transform
 * that nudges their corners with the displacement field.
 */
public class FrapiSmoothModel extends SmoothBakedModel implements FabricBakedModel {

    public FrapiSmoothModel(BakedModel original) {
        super(original);
    }

    private FabricBakedModel inner() {
        return (FabricBakedModel) originalModel;
    }

    @Override
    public boolean isVanillaAdapter() {
        return inner().isVanillaAdapter();
    }

    @Override
    public void emitBlockQuads(BlockAndTintGetter view, BlockState state, BlockPos pos,
            Supplier<RandomSource> random, RenderContext context) {

        // Zero means no displacement. The value stays zero when rendering is disabled or the state
        // is not smooth.
        long corners = 0L;
        long normals = 0L;
        if (SmoothRuntime.renderEnabled() && SmoothRuntime.isSmooth(state)) {
            DisplacementField field = SmoothRuntime.fieldFor(view);
            corners = field.corners(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Normals matter only for a deformed block, so the lookup is skipped when the corners
            // are zero.
            if (corners != 0L) normals = field.topNormals(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        if (corners == 0L) {
            inner().emitBlockQuads(view, state, pos, random, context);
            return;
        }

        // Copied into final locals so the lambda can capture them.
        final long c = corners, n = normals;
        // FrapiDeformer may return false, which drops quads that collapse to near-zero area.
        context.pushTransform(quad -> FrapiDeformer.deform(quad, c, n));
        try {
            inner().emitBlockQuads(view, state, pos, random, context);
        } finally {
            // Popping in finally keeps the transform stack balanced if the wrapped model throws.
            context.popTransform();
        }
    }

    @Override
    public void emitItemQuads(ItemStack stack, Supplier<RandomSource> random, RenderContext context) {
        // Items are not displaced and pass straight through.
        inner().emitItemQuads(stack, random, context);
    }
}
