/*
 * After each camera update, lifts the camera by StepAssist's current vertical offset when it
 * follows the local player, then reports the resulting height back through probeCamera.
 */
package com.welravan.mixin.client;

import com.welravan.client.StepAssist;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Shifts the local player's camera up by the stair-step offset. */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    public abstract Vec3 position();

    @Shadow
    public abstract Entity entity();

    @Shadow
    public abstract float getCameraEntityPartialTicks(DeltaTracker deltaTracker);

    @Inject(method = "update", at = @At("TAIL"))
    private void welravan$stepOffset(DeltaTracker deltaTracker, CallbackInfo ci) {
        Entity focused = entity();
        // A null entity, or one that is not the local player, such as a spectated mob, leaves the
        // camera untouched.
        if (focused == null || focused != Minecraft.getInstance().player) {
            return;
        }

        // The camera's partial tick lets the offset move smoothly between game ticks.
        double offset = StepAssist.currentOffset(getCameraEntityPartialTicks(deltaTracker));
        if (offset != 0.0D) {
            setPosition(position().add(0.0D, offset, 0.0D));
        }

        // The probe runs even when the offset is zero and receives the y value after any shift.
        StepAssist.probeCamera(position().y);
    }
}
