/*
 * Exercises decoration handling end to end: baked carpet models are lifted onto the slope, wrapped
 * plant quads lean downhill, kinds come from class globs and the masks set by config, and
 * DecorShaper lifts and leans vertices by ground height and tilt. The tests share static config
 * and reset the client settings they change.
 */
package com.welravan.client;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;
import com.welravan.common.DecorKind;
import com.welravan.common.DecorKinds;
import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;
import com.welravan.core.DecorInfo;
import com.welravan.core.DecorShaper;

import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** Decoration candidates are wrapped, classified, masked, tilted and laid onto the slope. */
class DecorTest {

    @Test
    void aCarpetOnTheSlopeIsLaidOntoItAndAPlantLeansWithIt() {
        Host.start();
        Map<ResourceLocation, BakedModel> models = Host.bake();
        // Columns x=0..3 top out at y=2 and x=4..7 at y=3, so the carpet at (3,3,3) sits just
        // below the rise and the grass at (4,4,3) sits on its upper edge.
        ClientLevel level = Host.terrain(7, 2, 2, 2, 2, 3, 3, 3, 3);
        BlockPos carpetPos = new BlockPos(3, 3, 3), grassPos = new BlockPos(4, 4, 3);
        level.m_7731_(carpetPos, Blocks.f_152543_.m_49966_(), 3);
        level.m_7731_(grassPos, Blocks.f_50034_.m_49966_(), 3);

        // This is the carpet's entry after Host.bake's baking event, so it is the mod's wrapper
        // around a plain top-face model.
        BakedModel carpet = models.get(BlockModelShaper.m_110895_(Blocks.f_152543_.m_49966_()));
        BlockState state = level.m_8055_(carpetPos);
        ModelData data = carpet.getModelData(level, carpetPos, state, ModelData.EMPTY);
        List<Float> ys = Host.ys(carpet.getQuads(state, Direction.UP, null, data, null).get(0));
        // The carpet follows the top face of the foot below it, raised 0.125 .. 0.5.
        assertEquals(List.of(1.125f, 1.125f, 1.5f, 1.5f), ys);

        // A plant on the lip: its top vertices lean downhill (toward -x) by the LOW tilt.
        BakedQuad cross = Host.quad(Direction.NORTH, new float[]{0, 1, 0}, new float[]{0, 0, 0}, new float[]{1, 0, 1}, new float[]{1, 1, 1});
        // The plant's single crossed quad is returned only for the unculled query, which is the
        // side the wrapper is asked for below.
        BakedModel plant = (s, side, r, d, t) -> side == null ? List.of(cross) : List.of();
        // Wrapped directly instead of through baking, so the test controls the exact input quad.
        SmoothDecorModel wrapped = new SmoothDecorModel(plant);
        BlockState grass = level.m_8055_(grassPos);
        BakedQuad leaned = wrapped.getQuads(grass, null, null, wrapped.getModelData(level, grassPos, grass, ModelData.EMPTY), null).get(0);
        // The first int of the vertex data is vertex 0's x, one of the quad's top vertices.
        float topX = Float.intBitsToFloat(leaned.m_111303_()[0]);
        assertTrue(topX < 0f, "leans downhill: " + topX);
        assertEquals(-0.5f, Host.y(leaned, 1), 0.01f, "the stem's foot sits on the dropped lip");
    }

    @Test
    void kindsComeFromClassGlobsAndTheSmallFlowersTagAndTheMaskAndTiltFilterThem() {
        Host.start();
        assertEquals(DecorKind.PLANT, DecorKinds.of(Blocks.f_50034_.m_49966_()));
        assertEquals(DecorKind.FLOWER, DecorKinds.of(Blocks.f_50112_.m_49966_()));
        assertEquals(DecorKind.MUSHROOM, DecorKinds.of(Blocks.f_50072_.m_49966_()));
        assertEquals(DecorKind.OVERLAY, DecorKinds.of(Blocks.f_271445_.m_49966_()), "*petals* glob");
        assertEquals(DecorKind.CARPET, DecorKinds.of(Blocks.f_50125_.m_49966_()));
        assertEquals(DecorKind.NONE, DecorKinds.of(Blocks.f_50069_.m_49966_()));
        // Stone is no candidate until the glob list below is changed.
        assertFalse(DecorKinds.isCandidate(Blocks.f_50069_));

        // After this call the block asserted as an overlay earlier resolves to PLANT, so configure
        // replaces the glob list rather than adding to it.
        DecorKinds.configure(List.of("minecraft:STO*"));
        assertTrue(DecorKinds.isCandidate(Blocks.f_50069_), "full id, case folded");
        assertEquals(DecorKind.OVERLAY, DecorKinds.of(Blocks.f_50069_.m_49966_()));
        assertEquals(DecorKind.PLANT, DecorKinds.of(Blocks.f_271445_.m_49966_()), "no longer an overlay");

        // Both settings take effect only after the client config is reloaded.
        SmoothConfig.CLIENT.decorFlowers.set(false);
        SmoothConfig.CLIENT.decorTilt.set(SmoothConfig.DecorTilt.FULL);
        Host.load(ModConfig.Type.CLIENT);
        assertEquals(DecorKind.NONE, SmoothRuntime.decorKindIfActive(Blocks.f_50112_.m_49966_()));
        assertEquals(DecorKind.PLANT, SmoothRuntime.decorKindIfActive(Blocks.f_50034_.m_49966_()));
        assertEquals(1f, com.welravan.common.DecorSupport.tiltFor(Blocks.f_50034_.m_49966_()));
        assertEquals(0f, com.welravan.common.DecorSupport.tiltFor(Blocks.f_152543_.m_49966_()), "carpets lie flat");
        // With decoration disabled, even a plain plant resolves to NONE.
        SmoothConfig.CLIENT.decorEnabled.set(false);
        Host.load(ModConfig.Type.CLIENT);
        assertEquals(DecorKind.NONE, SmoothRuntime.decorKindIfActive(Blocks.f_50034_.m_49966_()));
        // The client settings go back to the values the other tests expect, because the config is
        // shared static state.
        SmoothConfig.CLIENT.decorEnabled.set(true);
        SmoothConfig.CLIENT.decorFlowers.set(true);
        SmoothConfig.CLIENT.decorTilt.set(SmoothConfig.DecorTilt.LOW);
        Host.load(ModConfig.Type.CLIENT);
    }

    @Test
    void shaperLiftsByTheGroundLeansWithHeightAndCapsTheLean() {
        // Every even corner is set to 0 and corners 1 and 5 are raised to 4, giving a steep packed
        // slope.
        long steep = 0L;
        for (int c = 0; c < 8; c += 2) steep = CornerPack.with(steep, c, 0f);
        steep = CornerPack.with(steep, 1, 4f);
        steep = CornerPack.with(steep, 5, 4f);
        // Four vertices at the block centre: 0 and 2 are the base at y=0, and 1 and 3 the top at
        // y=1.
        float[] x = {0.5f, 0.5f, 0.5f, 0.5f}, y = {0f, 1f, 0f, 1f}, z = {0.5f, 0.5f, 0.5f, 0.5f};
        // Ground offset 0 and tilt 1. The top's lean reaches the cap, while the base stays put.
        DecorShaper.apply(x, y, z, new DecorInfo(steep, 0L, 0), 1f);
        assertEquals(2f + DecorShaper.BASE_LIFT, y[0], 1e-4f, "base lifted to the ground under it");
        assertEquals(0.5f, x[0], 1e-6f, "the base does not lean");
        assertEquals(0.5f - DecorShaper.MAX_LEAN, x[1], 1e-6f, "lean capped");

        // One block above its ground a plant's base leans too, and gets no decal lift.
        float[] x2 = {0.5f, 0.5f, 0.5f, 0.5f}, y2 = {0f, 1f, 0f, 1f}, z2 = {0.5f, 0.5f, 0.5f, 0.5f};
        // Ground offset 1 with tilt 0.1. The base, one block up, shifts by 0.4 and the top by 0.8,
        // so the lean grows with height above the ground. With no lift the base lands at y=2.
        DecorShaper.apply(x2, y2, z2, new DecorInfo(steep, 0L, 1), 0.1f);
        assertEquals(2f, y2[0], 1e-4f);
        assertEquals(0.5f - 0.4f, x2[0], 1e-4f);
        assertEquals(0.5f - 0.8f, x2[1], 1e-4f);
    }
}
