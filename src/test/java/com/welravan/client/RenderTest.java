package com.welravan.client;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

/** Configured terrain models are wrapped at baking and draw their faces as slopes; QuadDeformer's rules. */
class RenderTest {
    /**
     * Passed only to getQuads; the tests read vertex heights, not anything drawn from this source.
     */
    private static final RandomSource RANDOM = new RandomSource() {};

    /**
     * Reads the vertex heights of the first up-facing quad of the block at (x, y, z), with model
     * data fetched from the level first so the model can see the block's neighbours.
     */
    static List<Float> topAt(Map<ResourceLocation, BakedModel> models, ClientLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BakedModel m = models.get(BlockModelShaper.m_110895_(level.m_8055_(pos)));
        ModelData data = m.getModelData(level, pos, level.m_8055_(pos), ModelData.EMPTY);
        return Host.ys(m.getQuads(level.m_8055_(pos), Direction.UP, RANDOM, data, null).get(0));
    }

    @Test
    void wrappedTerrainDrawsAStepAsARampAndFlatWhenRenderIsOff() {
        Host.start();
        Map<ResourceLocation, BakedModel> models = Host.bake();
        // An exact class match is expected: FrapiTest adds FRAPI to the mod list before baking and
        // gets FrapiSmoothModel instead.
        assertEquals(SmoothBakedModel.class, models.get(BlockModelShaper.m_110895_(Blocks.f_50440_.m_49966_())).getClass(), "FRAPI not in the mod list");
        assertFalse(models.get(BlockModelShaper.m_110895_(Blocks.f_49999_.m_49966_())) instanceof SmoothBakedModel, "oak log");
        assertInstanceOf(SmoothDecorModel.class, models.get(BlockModelShaper.m_110895_(Blocks.f_50034_.m_49966_())));

        ClientLevel level = Host.terrain(7, 2, 2, 2, 2, 3, 3, 3, 3);
        // Vertices 0,1 lie at the face's low x, 2,3 at its high x.
        assertEquals(List.of(1.125f, 1.125f, 1.5f, 1.5f), topAt(models, level, 3, 2, 3), "foot rises");
        assertEquals(List.of(0.5f, 0.5f, 0.875f, 0.875f), topAt(models, level, 4, 3, 3), "lip drops");
        // x = 7 is far from the edge, so its top stays at full height.
        assertEquals(List.of(1f, 1f, 1f, 1f), topAt(models, level, 7, 3, 3));

        // The toggle is a global runtime flag, so it is flipped back below for later tests. The
        // models stay wrapped and only their output goes flat.
        SmoothRuntime.toggleRender();
        assertEquals(List.of(1f, 1f, 1f, 1f), topAt(models, level, 4, 3, 3));
        SmoothRuntime.toggleRender();
    }

    @Test
    void quadDeformerShadesTiltedFacesCropsSidesAndDropsCollapsedQuads() {
        Host.start();
        long lip = 0L;
        for (int c : new int[]{2, 6}) lip = CornerPack.with(lip, c, -0.5f); // top corners at low x dropped by half
        BakedQuad top = QuadDeformer.deform(Host.top(), lip, 0L);
        assertEquals(List.of(0.5f, 0.5f, 1f, 1f), Host.ys(top));
        // Vertex data is read as 8 ints per vertex (see the 8 + 5 index below). Int 3 is the
        // packed colour and its low byte is red.
        int red = top.m_111303_()[3] & 0xFF;
        assertTrue(red < 255 && red > 200, "a tilted top face is shaded darker: " + red);
        assertFalse(top.hasAmbientOcclusion(), "no AO on a sloped top");
        // The cast sign-extends the second byte of the normal, so 127 is straight up. A face
        // rising 0.5 over its width has a normal y of 1/√1.25 ≈ 0.894, about 114.
        int normalY = (byte) (top.m_111303_()[7] >> 8);
        assertTrue(normalY > 100 && normalY < 127, "normal tilts away from straight up: " + normalY);

        // Smooth normals replace the face normal on the top face, vertex by vertex.
        long normals = (128 + 64) | (128L << 8); // only corner 0 (low x, low z), leaning toward +x
        BakedQuad smooth = QuadDeformer.deform(Host.top(), lip, normals);
        // Low byte of vertex 0's normal int is its x component.
        assertEquals(64, smooth.m_111303_()[7] & 0xFF);

        // West side face (x = 0): its top vertices drop with the lip and its uv is cropped, not squeezed.
        BakedQuad west = Host.quad(Direction.WEST, new float[]{0, 1, 0}, new float[]{0, 0, 0}, new float[]{0, 0, 1}, new float[]{0, 1, 1});
        BakedQuad cropped = QuadDeformer.deform(west, lip, 0L);
        // Index 8 + 5 is vertex 1's v. The top vertex's v at index 5 stays put, so the texture is
        // cut rather than compressed.
        assertEquals(0.5f, Float.intBitsToFloat(cropped.m_111303_()[8 + 5]), 1e-6f, "bottom v moves halfway toward the top");
        assertEquals(0f, Float.intBitsToFloat(cropped.m_111303_()[5]));

        // A side face whose top falls onto its bottom has no area left.
        long flat = 0L;
        // Dropping all four top corners by a full block puts the west face's top onto its bottom.
        for (int c : new int[]{2, 3, 6, 7}) flat = CornerPack.with(flat, c, -1f);
        assertNull(QuadDeformer.deform(west, flat, 0L));
        List<BakedQuad> out = new java.util.ArrayList<>();
        // The collapsed west quad is skipped. The top quad, now lying at y 0, still has area and
        // is kept.
        QuadDeformer.addDeformed(out, List.of(west, Host.top()), flat, 0L);
        assertEquals(1, out.size());
        // With no displacement the input quad itself comes back, not a copy.
        assertSame(west, QuadDeformer.deform(west, 0L, 0L), "untouched without displacement");
    }
}
