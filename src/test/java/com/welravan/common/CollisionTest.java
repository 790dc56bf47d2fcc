/*
 * Checks deformed block collision on the step terrain built by Host.terrain. At the lip and foot
 * cells TerrainCollision.shapeFor returns a ramp of one box per column, while flat cells keep the
 * cube instance. Which entities get the ramp follows the server's collisionMode and
 * collisionEntities, and serverConfig sets both and reloads the server config. A second test
 * checks CollisionProfile's per-column heights on a hand-built corner pack.
 */
package com.welravan.common;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;
import com.welravan.core.CollisionProfile;
import com.welravan.core.CornerPack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** The deformed collision shapes, the entity policy and the column profile. */
class CollisionTest {
    /**
     * LIP is the ground cell at the top of the step edge; FOOT is the open cell beside it on the
     * lower ground.
     */
    static final BlockPos LIP = new BlockPos(4, 3, 3), FOOT = new BlockPos(3, 3, 3);

    static VoxelShape shape(ClientLevel level, BlockPos pos, Entity e, boolean suffocation) {
        VoxelShape original = level.m_8055_(pos).m_60812_(level, pos);
        // A fresh Object is passed as the first argument, and the cell's unmodified shape as
        // original; cells that are not deformed return that same instance.
        return TerrainCollision.shapeFor(new Object(), level.m_8055_(pos), level, pos, new EntityCollisionContext(e), original, suffocation);
    }

    private static void serverConfig(SmoothConfig.CollisionMode mode, SmoothConfig.CollisionEntities entities) {
        SmoothConfig.SERVER.collisionMode.set(mode);
        SmoothConfig.SERVER.collisionEntities.set(entities);
        Host.load(ModConfig.Type.SERVER);
    }

    @Test
    void aStepBecomesARampForPlayersAndNearbyOrAllEntitiesAsConfigured() {
        Host.start();
        ClientLevel level = Host.terrain(7, 2, 2, 2, 2, 3, 3, 3, 3);
        LocalPlayer player = new LocalPlayer(level, 0.5, 3, 3.5);
        VoxelShape lip = shape(level, LIP, player, false);
        assertTrue(lip.m_83297_(Direction.Axis.Y) < 1 && lip.m_83297_(Direction.Axis.Y) > 0.5, "upper lip lowered");
        // Sixteen boxes, one per column; box 0 is lower than box 3, so the shape rises toward the
        // plateau.
        assertEquals(16, lip.m_83299_().size(), "one box a column");
        assertTrue(lip.m_83299_().get(0).f_82292_ < lip.m_83299_().get(3).f_82292_, "rising toward the plateau");
        VoxelShape foot = shape(level, FOOT, player, false);
        // The open foot cell gets a non-empty shape no higher than half a block.
        assertTrue(foot.m_83297_(Direction.Axis.Y) <= 0.5 && !foot.m_83281_(), "ground raised into the open cell at the foot");
        // With the suffocation flag the lowered lip cell yields an empty shape.
        assertTrue(shape(level, LIP, player, true).m_83281_(), "suffocation sees the lowered cell empty");
        assertSame(Shapes.m_83144_(), shape(level, new BlockPos(7, 3, 3), player, false), "flat ground stays a cube");

        ItemEntity far = new ItemEntity(level, 100, 4, 3.5, null);
        assertSame(Shapes.m_83144_(), shape(level, LIP, far, false), "far from players under NEAR_PLAYERS");
        ItemEntity near = new ItemEntity(level, 4.5, 4, 3.5, null);
        // Each query that expects a different result than the one before is preceded by a new
        // value in f_19797_.
        near.f_19797_ = 1;
        assertNotSame(Shapes.m_83144_(), shape(level, LIP, near, false));
        serverConfig(SmoothConfig.CollisionMode.DEFORMED, SmoothConfig.CollisionEntities.PLAYERS);
        near.f_19797_ = 2;
        assertSame(Shapes.m_83144_(), shape(level, LIP, near, false), "players only");
        // Carrying the player as a passenger makes the item entity count under PLAYERS.
        near.passengers.add(player);
        near.f_19797_ = 3;
        assertNotSame(Shapes.m_83144_(), shape(level, LIP, near, false), "a mount carrying a player");
        serverConfig(SmoothConfig.CollisionMode.DEFORMED, SmoothConfig.CollisionEntities.ALL);
        assertEquals(lip.m_83299_().size(), shape(level, LIP, far, false).m_83299_().size());

        serverConfig(SmoothConfig.CollisionMode.VANILLA, SmoothConfig.CollisionEntities.NEAR_PLAYERS);
        assertSame(Shapes.m_83144_(), shape(level, LIP, player, false));
        serverConfig(SmoothConfig.CollisionMode.DEFORMED, SmoothConfig.CollisionEntities.NEAR_PLAYERS);
        // Once the server config is unloaded the plain cube comes back, even though DEFORMED was
        // just set.
        SmoothRuntime.onServerConfigUnloaded();
        assertSame(Shapes.m_83144_(), shape(level, LIP, player, false), "no server config");
    }

    @Test
    void profileColumnsReachTheSurfaceOverThemAndStepByAtMostASlice() {
        // An undisplaced pack at resolution 2 gives 4 full columns for a smooth cell and 4 empty
        // ones for an open cell.
        assertArrayEquals(new float[]{1, 1, 1, 1}, CollisionProfile.smoothCell(0L, 2));
        assertArrayEquals(new float[]{0, 0, 0, 0}, CollisionProfile.openCell(0L, 2));
        long slope = 0L;
        // Corners 1 and 5 are the bottom layer at high x, and 2 and 6 the top layer at low x, so
        // both layers run from 0 at x = 0 to 1 at x = 1, the plane y = x. At resolution 4, column
        // x spans x/4 to (x+1)/4, and both profiles give the height at its high edge; for example,
        // column 1 gives 0.5.
        for (int c : new int[]{1, 5}) slope = CornerPack.with(slope, c, 1f); // bottom layer rises by one block toward +x
        for (int c : new int[]{2, 6}) slope = CornerPack.with(slope, c, -1f); // top layer drops by one toward -x
        float[] open = CollisionProfile.openCell(slope, 4), smooth = CollisionProfile.smoothCell(slope, 4);
        for (int z = 0; z < 4; z++)
            for (int x = 0; x < 4; x++) {
                assertEquals((x + 1) / 4f, open[z * 4 + x], 1e-6f, "open column " + x);
                assertEquals(x / 4f + 0.25f, smooth[z * 4 + x], 1e-6f, "smooth column " + x);
            }
    }
}
