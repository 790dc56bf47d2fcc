/*
 * Exposes the camera's setPosition method through a Mixin invoker, so mod code can place the
 * camera at any Vec3.
 */
package com.welravan.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {
    @Invoker("setPosition")
    void welravan$setPosition(Vec3 position);
}
