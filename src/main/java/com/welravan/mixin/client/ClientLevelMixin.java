/*
 * Hooks the end of ClientLevel.setBlocksDirty and, when SmoothRuntime reports a remesh radius
 * above 1 for the state change, also marks every section touched by the cube of that radius around
 * the block. Because neighbouring blocks may depend on the changed one, their meshes need
 * rebuilding too.
 */
package com.welravan.mixin.client;

import com.welravan.common.SmoothRuntime;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Widens dirty section-range marks by the remesh radius of a block change, so its neighbours re-mesh too. */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    @Shadow
    public abstract void setSectionRangeDirty(int minSectionX, int minSectionY, int minSectionZ,
                                              int maxSectionX, int maxSectionY, int maxSectionZ);

    @Inject(method = "setBlocksDirty", at = @At("TAIL"))
    private void welravan$widenDirtyRadius(BlockPos pos, BlockState oldState, BlockState newState,
                                                CallbackInfo ci) {
        int r = SmoothRuntime.remeshRadius(oldState, newState);
        // Radii of 1 or less add nothing here, and the range is not widened for them.
        if (r > 1) {
            // Each bound is converted with a floor shift by 16: for x = 14 and r = 4, the span
            // 10..18 covers sections 0..1, and for x = -1 and r = 2, the span -3..1 covers
            // sections -1..0.
            setSectionRangeDirty(
                    SectionPos.blockToSectionCoord(pos.getX() - r),
                    SectionPos.blockToSectionCoord(pos.getY() - r),
                    SectionPos.blockToSectionCoord(pos.getZ() - r),
                    SectionPos.blockToSectionCoord(pos.getX() + r),
                    SectionPos.blockToSectionCoord(pos.getY() + r),
                    SectionPos.blockToSectionCoord(pos.getZ() + r));
        }
    }
}
