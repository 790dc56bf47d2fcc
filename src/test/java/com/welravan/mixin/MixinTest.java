/*
 * Calls the mod's mixin handlers directly by reflection, on anonymous subclasses of the mixin
 * classes, and checks three hooks. Sloped top and bottom faces of smooth blocks take neighbour
 * light. A block change that changes a cell's kind widens the dirty section range by the influence
 * radius. The collision query deforms shapes, while the level hook drops cached corners only when
 * a kind change is reported. call() invokes the first declared method with the given name, so
 * handler names must be unique within each mixin class.
 */
package com.welravan.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;
import com.welravan.common.SmoothRuntime;
import com.welravan.mixin.client.ClientLevelMixin;
import com.welravan.mixin.client.ModelBlockRendererMixin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

/** The mixins' handlers, called as the woven host would call them. */
class MixinTest {
    private static final BlockState GRASS = Blocks.f_50440_.m_49966_(), AIR = Blocks.f_50016_.m_49966_();

    private static Object call(Object mixin, Class<?> owner, String handler, Object... args) throws ReflectiveOperationException {
        // Matching is by name alone, ignoring parameter types; the arguments must fit that
        // method's signature or invoke throws.
        for (Method m : owner.getDeclaredMethods())
            if (m.getName().equals(handler)) {
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        throw new NoSuchMethodException(handler);
    }

    @Test
    void slopedTopAndBottomFacesOfSmoothBlocksTakeTheirNeighboursLight() throws ReflectiveOperationException {
        Host.start();
        ModelBlockRendererMixin mixin = new ModelBlockRendererMixin() {};
        // Each row holds a block state, a face and the expected flag: grass up and down take
        // neighbour light, while a grass side and the log top do not.
        for (Object[] c : new Object[][]{{GRASS, Direction.UP, true}, {GRASS, Direction.DOWN, true}, {GRASS, Direction.EAST, false},
                {Blocks.f_49999_.m_49966_(), Direction.UP, false}}) {
            BitSet flags = new BitSet();
            // The handler reports its decision in bit 0 of flags; the int[32] and float[12] arrays
            // are empty buffers of the sizes it is handed.
            call(mixin, ModelBlockRendererMixin.class, "welravan$slopedFaceUsesNeighbourLight", null, c[0], BlockPos.f_121853_, new int[32], c[1],
                    new float[12], flags, null);
            assertEquals(c[2], flags.get(0), c[0] + " " + c[1]);
        }
    }

    @Test
    void aBlockChangeThatChangesTheCellKindWidensTheDirtySectionsByTheRemeshRadius() throws ReflectiveOperationException {
        Host.start();
        List<int[]> dirty = new ArrayList<>();
        ClientLevelMixin mixin = new ClientLevelMixin() {
            @Override
            public void setSectionRangeDirty(int x0, int y0, int z0, int x1, int y1, int z1) { dirty.add(new int[]{x0, y0, z0, x1, y1, z1}); }
        };
        BlockPos pos = new BlockPos(20, 5, 20);
        // Grass to dirt keeps both cells smooth, so no range is added.
        call(mixin, ClientLevelMixin.class, "welravan$widenDirtyRadius", pos, GRASS, Blocks.f_50493_.m_49966_(), null);
        assertEquals(0, dirty.size(), "grass to dirt: both smooth");
        call(mixin, ClientLevelMixin.class, "welravan$widenDirtyRadius", pos, GRASS, AIR, null);
        int r = SmoothRuntime.params().influenceRadius();
        // The range is the position plus and minus the influence radius, shifted right by 4 into
        // 16-block sections; the shift floors negatives. For example, with a radius of 18, x = 20
        // gives sections 0 to 2, and y = 5 - 18 = -13 gives -1.
        assertArrayEquals(new int[]{(20 - r) >> 4, (5 - r) >> 4, (20 - r) >> 4, (20 + r) >> 4, (5 + r) >> 4, (20 + r) >> 4}, dirty.get(0));
        // With the render off the handler adds nothing; the second toggle turns it back on for the
        // other tests.
        SmoothRuntime.toggleRender();
        call(mixin, ClientLevelMixin.class, "welravan$widenDirtyRadius", pos, GRASS, AIR, null);
        SmoothRuntime.toggleRender();
        assertEquals(1, dirty.size(), "nothing to remesh with the render off");
    }

    @Test
    void theCollisionQueryDeformsShapesAndABlockChangeDropsTheStaleCorners() throws ReflectiveOperationException {
        Host.start();
        ClientLevel level = Host.terrain(7, 2, 2, 2, 2, 3, 3, 3, 3);
        LocalPlayer player = new LocalPlayer(level, 0.5, 3, 3.5);
        BlockPos lip = new BlockPos(4, 3, 3);
        // The first query turns the lip into a ramp lower than one block and warms the corner
        // cache.
        VoxelShape ramp = query(level, lip, player);
        assertTrue(ramp.m_83297_(Direction.Axis.Y) < 1);

        // Filling the lower side levels the step: the cached corners stay until the level's hook sees a cell kind change.
        for (int x = 0; x < 4; x++)
            for (int z = 0; z < 7; z++) level.m_7731_(new BlockPos(x, 3, z), GRASS, 3);
        LevelMixin hook = new LevelMixin() {};
        // Grass to dirt is no kind change, so the cached corners stay and the query still returns
        // the ramp although the step has been filled.
        call(hook, LevelMixin.class, "welravan$invalidateCorners", new BlockPos(3, 3, 3), GRASS, Blocks.f_50493_.m_49966_(), null);
        assertNotSame(Shapes.m_83144_(), query(level, lip, player), "warm cache, no kind change reported");
        // Air to grass is a kind change, so the corners are dropped and the now flat lip becomes a
        // full cube again.
        call(hook, LevelMixin.class, "welravan$invalidateCorners", new BlockPos(3, 3, 3), AIR, GRASS, null);
        assertSame(Shapes.m_83144_(), query(level, lip, player), "the step is gone");
    }

    /** One collision query of the host, as the woven BlockCollisions hands the shape to the mod. */
    private static VoxelShape query(ClientLevel level, BlockPos pos, LocalPlayer player) throws ReflectiveOperationException {
        BlockCollisionsMixin query = new BlockCollisionsMixin() {};
        // Sets the mixin's two fields by reflection, giving the level as the collision getter and
        // false for onlySuffocatingBlocks, so the handler takes the non-suffocation path.
        for (String field : new String[]{"collisionGetter", "onlySuffocatingBlocks"}) {
            var f = BlockCollisionsMixin.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(query, field.equals("collisionGetter") ? level : Boolean.FALSE);
        }
        return (VoxelShape) call(query, BlockCollisionsMixin.class, "welravan$deformedShape", level.m_8055_(pos), level, pos,
                new EntityCollisionContext(player));
    }
}
