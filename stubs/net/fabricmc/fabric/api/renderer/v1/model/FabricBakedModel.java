// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** By default a baked model emits its vanilla quads, with the model data it gives for the position. */
public interface FabricBakedModel {
    default boolean isVanillaAdapter() { return true; }

    default void emitBlockQuads(BlockAndTintGetter blockView, BlockState state, BlockPos pos, Supplier<RandomSource> randomSupplier,
            RenderContext context) {
        BakedModel model = (BakedModel) this;
        ModelData data = model.getModelData(blockView, pos, state, ModelData.EMPTY);
        for (Direction side : new Direction[]{null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
                Direction.WEST, Direction.EAST})
            for (BakedQuad quad : model.getQuads(state, side, randomSupplier.get(), data, null))
                context.getEmitter().fromVanilla(quad, null, side).emit();
    }

    default void emitItemQuads(ItemStack stack, Supplier<RandomSource> randomSupplier, RenderContext context) {}
}
