/*
 * After vanilla computes a block face's shape flags, forces flag bit 0 on for faces along the Y
 * axis of blocks that SmoothRuntime reports as smooth, leaving every other face and block
 * unchanged.
 */
package com.welravan.mixin.client;

import com.welravan.common.SmoothRuntime;

import java.util.BitSet;

import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelBlockRenderer.class)
public abstract class ModelBlockRendererMixin {
    /**
     * Runs at TAIL so vanilla's own flag calculation has finished and cannot overwrite the change.
     */
    @Inject(
            method = "calculateShape",
            at = @At("TAIL")
    )
    private void welravan$slopedFaceUsesNeighbourLight(
            BlockAndTintGetter level,
            BlockState state,
            BlockPos pos,
            int[] vertices,
            Direction direction,
            float[] shape,
            BitSet flags,
            CallbackInfo ci
    ) {
        // Skips the work when bit 0 is already set; only Y-axis faces of smooth states are
        // affected.
        if (direction.m_122434_() == Direction.Axis.Y && !flags.get(0) && SmoothRuntime.isSmooth(state)) {
            flags.set(0, true);
        }
    }
}
