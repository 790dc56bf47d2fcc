/*
 * Redirects the getCollisionShape call inside BlockCollisions.computeNext. Each block shape it
 * would return is first passed to TerrainCollision.shapeFor together with the vanilla shape, the
 * query's collision getter and its suffocation-only flag.
 */
package com.welravan.mixin;

import com.welravan.common.TerrainCollision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockCollisions;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Hands each block shape of the host's collision query through {@link TerrainCollision#shapeFor}. */
@Mixin(BlockCollisions.class)
public abstract class BlockCollisionsMixin {

    /**
     * Shadows of the host's own fields, so the redirect can pass the query's getter and flag
     * along.
     */
    @Shadow @Final private CollisionGetter collisionGetter;
    @Shadow @Final private boolean onlySuffocatingBlocks;

    @Redirect(method = "computeNext", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;"
            + "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;"))
    private VoxelShape welravan$deformedShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
        // The vanilla shape is still computed with the call's original arguments, and shapeFor
        // receives it alongside the shadowed getter.
        return TerrainCollision.shapeFor(this, state, collisionGetter, pos, ctx, state.m_60742_(getter, pos, ctx),
                onlySuffocatingBlocks);
    }
}
