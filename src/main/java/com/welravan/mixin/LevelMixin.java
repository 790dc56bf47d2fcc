/*
 * Clears cached corner data around a block position whenever a change there alters the cell kind.
 */
package com.welravan.mixin;

import com.welravan.common.BlockGetterSampler;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A block change that changes the cell kind drops the cached corners around it. */
@Mixin(Level.class)
public abstract class LevelMixin {

    /**
     * Runs at the head of onBlockStateChange, with both the old and the new state in hand.
     */
    @Inject(method = "onBlockStateChange", at = @At("HEAD"))
    private void welravan$invalidateCorners(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo ci) {
        // A change that keeps the same classification, such as swapping one block for another of
        // the same kind, leaves the cache untouched.
        if (BlockGetterSampler.classify(oldState) != BlockGetterSampler.classify(newState)) {
            // The area is centred on the block's x and z with the field's influence radius. y
            // plays no part.
            CornerCache.invalidateArea(pos.m_123341_(), pos.m_123343_(), SmoothRuntime.params().influenceRadius());
        }
    }
}
