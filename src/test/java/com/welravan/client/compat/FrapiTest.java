/*
 * Checks the rendering path used when fabric_renderer_api_v1 is in the mod list. Baking then wraps
 * terrain and decor models in the FRAPI classes, and emitting through a BlockRenderContext yields
 * the same top-face heights on the step terrain as the vanilla path in RenderTest. A second part
 * checks that a transform built from FrapiDeformer drops a quad that collapses to zero area.
 */
package com.welravan.client.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.impl.client.indigo.renderer.render.BlockRenderContext;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

/** With FRAPI loaded the models are wrapped by the FRAPI classes and emit deformed quads through the context. */
class FrapiTest {

    private static List<BakedQuad> emit(Map<ResourceLocation, BakedModel> models, ClientLevel level, BlockPos pos) {
        BlockRenderContext context = new BlockRenderContext();
        // Emits the block's quads into a fresh context, with a randomness supplier that returns
        // null, and returns what the context recorded.
        models.get(BlockModelShaper.m_110895_(level.m_8055_(pos))).emitBlockQuads(level, level.m_8055_(pos), pos, () -> null, context);
        return context.emitted;
    }

    @Test
    void frapiModelsEmitTheSameSlopesAsTheVanillaPathAndDropCollapsedQuads() {
        Host.start();
        // The mod id is added before Host.bake(), so that baking picks the FRAPI wrappers.
        ModList.get().add("fabric_renderer_api_v1");
        Map<ResourceLocation, BakedModel> models = Host.bake();
        assertInstanceOf(FrapiSmoothModel.class, models.get(BlockModelShaper.m_110895_(Blocks.f_50440_.m_49966_())));
        assertInstanceOf(FrapiDecorModel.class, models.get(BlockModelShaper.m_110895_(Blocks.f_152543_.m_49966_())));

        ClientLevel level = Host.terrain(7, 2, 2, 2, 2, 3, 3, 3, 3);
        assertEquals(List.of(0.5f, 0.5f, 0.875f, 0.875f), Host.ys(emit(models, level, new BlockPos(4, 3, 3)).get(0)));
        assertEquals(List.of(1f, 1f, 1f, 1f), Host.ys(emit(models, level, new BlockPos(7, 3, 3)).get(0)));
        // The foot cell gets the block whose model is a FrapiDecorModel, showing that the decor
        // wrapper emits the same raised foot slope of 1.125 to 1.5.
        level.m_7731_(new BlockPos(3, 3, 3), Blocks.f_152543_.m_49966_(), 3);
        assertEquals(List.of(1.125f, 1.125f, 1.5f, 1.5f), Host.ys(emit(models, level, new BlockPos(3, 3, 3)).get(0)));

        // A west side quad squeezed to nothing by a full drop is not emitted.
        BakedQuad west = Host.quad(Direction.WEST, new float[]{0, 1, 0}, new float[]{0, 0, 0}, new float[]{0, 0, 1}, new float[]{0, 1, 1});
        long drop = 0L;
        // Corners 2, 3, 6 and 7 form the top layer, so a drop of -1 brings the whole top of the
        // cell down onto its bottom.
        for (int c : new int[]{2, 3, 6, 7}) drop = com.welravan.core.CornerPack.with(drop, c, -1f);
        BlockRenderContext context = new BlockRenderContext();
        long corners = drop;
        // The corners are copied into an effectively final local so the lambda can capture them;
        // every quad emitted afterwards passes through this transform.
        context.pushTransform(q -> FrapiDeformer.deform(q, corners, 0L));
        context.getEmitter().fromVanilla(west, null, null).emit();
        context.getEmitter().fromVanilla(Host.top(), null, null).emit();
        assertEquals(1, context.emitted.size());
        // Only the top quad survives, flattened to y = 0; the west quad has no area left and is
        // never emitted.
        assertEquals(List.of(0f, 0f, 0f, 0f), Host.ys(context.emitted.get(0)));
    }
}
