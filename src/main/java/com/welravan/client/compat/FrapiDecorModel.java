/*
 * Draws a decorative layer through the Fabric renderer. For each block it asks DecorSupport for
 * the layer's DecorInfo and tilt. When info exists, it pushes a transform that runs
 * FrapiDecorDeformer on every quad the wrapped model emits, then pops it. Otherwise, and for
 * items, the wrapped model emits its quads unchanged.
 */
package com.welravan.client.compat;

import com.welravan.client.SmoothDecorModel;
import com.welravan.common.DecorSupport;
import com.welravan.core.DecorInfo;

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
 * FRAPI-aware decorative-layer model: composes over a
 * {@link BakedModel} that is a Fabric {@link FabricBakedModel} and renders
 * the layer conformed over the terrain with corrected up-face normals.
 */
public class FrapiDecorModel extends SmoothDecorModel implements FabricBakedModel {

    public FrapiDecorModel(BakedModel original) {
        super(original);
    }

    /**
     * The wrapped model must implement FabricBakedModel, or this cast throws.
     */
    private FabricBakedModel inner() {
        return (FabricBakedModel) originalModel;
    }

    @Override
    public boolean isVanillaAdapter() {
        // Reports the wrapped model's own vanilla-adapter flag.
        return inner().isVanillaAdapter();
    }

    @Override
    public void emitBlockQuads(BlockAndTintGetter view, BlockState state, BlockPos pos,
            Supplier<RandomSource> random, RenderContext context) {
        DecorInfo info = DecorSupport.infoFor(view, pos, state);
        // Null info means there is no decorative data for this block, so the quads pass through
        // unchanged.
        if (info == null) {
            inner().emitBlockQuads(view, state, pos, random, context);
            return;
        }
        float tilt = DecorSupport.tiltFor(state);
        // The transform captures this block's info and tilt. The deformer returns true, so every
        // quad is kept.
        context.pushTransform(quad -> FrapiDecorDeformer.deform(quad, info, tilt));
        try {
            inner().emitBlockQuads(view, state, pos, random, context);
        } finally {
            context.popTransform();
        }
    }

    @Override
    public void emitItemQuads(ItemStack stack, Supplier<RandomSource> random, RenderContext context) {
        // Items have no world position to conform to, so they are emitted unchanged.
        inner().emitItemQuads(stack, random, context);
    }
}
