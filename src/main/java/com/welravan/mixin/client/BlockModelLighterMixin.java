/*
 * Runs at the end of BlockModelLighter.prepareQuadShape and forces the faceCubic flag on for up-
 * and down-facing quads of smooth block states. Side faces, non-smooth states and faces already
 * marked cubic are left unchanged.
 */
package com.welravan.mixin.client;

import com.welravan.common.SmoothRuntime;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelLighter;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After {@code prepareQuadShape}, treats the up/down faces of smooth blocks as cubic so their light
 * lookups use the block's own cell.
 */
@Mixin(BlockModelLighter.class)
public abstract class BlockModelLighterMixin {

    @Shadow
    protected boolean faceCubic;

    @Inject(method = "prepareQuadShape", at = @At("TAIL"))
    private void welravan$slopedFaceUsesNeighbourLight(
            BlockAndTintGetter level,
            BlockState state,
            BlockPos pos,
            BakedQuad quad,
            boolean ambientOcclusion,
            CallbackInfo ci
    ) {
        Direction direction = quad.direction();
        // The flag is only ever raised, never cleared, so a face that vanilla already found cubic
        // takes this early exit.
        if (direction.getAxis() != Direction.Axis.Y || faceCubic || !SmoothRuntime.isSmooth(state)) {
            return;
        }

        // Because the hook runs at TAIL, this value overrides whatever prepareQuadShape computed
        // for the quad.
        faceCubic = true;
    }
}
