/*
 * Moves the local player's rendered model by the same StepAssist offset that CameraMixin applies
 * to the camera, so the model and the view rise together. At the head of submit, a new pose is
 * pushed and translated on the y axis. At the return, that pose is popped, so the translation
 * affects only this one submission. Other entities are skipped by both hooks.
 */
package com.welravan.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welravan.client.StepAssist;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Offsets the local player's rendered model by the shared stair-step offset. */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * This hook and the RETURN hook must run the same isLocalPlayer test, so that every push is
     * paired with exactly one pop.
     */
    @Inject(method = "submit", at = @At("HEAD"))
    private <S extends EntityRenderState> void welravan$pushStepOffset(
            S state,
            CameraRenderState cameraRenderState,
            double xOffset,
            double yOffset,
            double zOffset,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CallbackInfo ci
    ) {
        if (!isLocalPlayer(state)) {
            return;
        }

        // Pushing before translating keeps the offset off the caller's pose once the pop happens.
        poseStack.pushPose();
        // The translation uses the global partial tick, since submit takes no tick argument of its
        // own.
        poseStack.translate(0.0D, StepAssist.currentOffset(partialTick()), 0.0D);
    }

    @Inject(method = "submit", at = @At("RETURN"))
    private <S extends EntityRenderState> void welravan$popStepOffset(
            S state,
            CameraRenderState cameraRenderState,
            double xOffset,
            double yOffset,
            double zOffset,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CallbackInfo ci
    ) {
        if (!isLocalPlayer(state)) {
            return;
        }

        // This removes the pose pushed at the head, restoring the stack depth the caller passed
        // in.
        poseStack.popPose();
    }

    private static boolean isLocalPlayer(EntityRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        // The match is made by comparing the avatar state's entity id with the local player's id,
        // and the method returns false when no player exists.
        return mc.player != null && state instanceof AvatarRenderState avatar && avatar.id == mc.player.getId();
    }

    private static float partialTick() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }
}
