/*
 * Exercises the client step assist on test terrain with a one-block grass step at x = 2. The first
 * test checks when a tick raises the player's step height from 0.6 to the configured height while
 * walking toward the step. The second checks that a step up lowers the camera and the player model
 * by the same amount, and that this offset decays to zero. Every config or world change is
 * followed by Host.tick(), because the step height is only recomputed on a tick.
 */
package com.welravan.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welravan.Host;
import com.welravan.common.SmoothConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.junit.jupiter.api.Test;

/** The step height rises only toward a terrain step, and a step up is eased for camera and model. */
class StepTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /** A player on the lower ground of a one-block grass step at x = 2, walking toward it (+x). */
    private static LocalPlayer walkingToStep(ClientLevel level) {
        // The player starts at x = 1.5, one block before the step; the -90 rotation and the input
        // value of 1 give the +x walk the javadoc describes.
        LocalPlayer player = new LocalPlayer(level, 1.5, 3, 2.5);
        player.m_6853_(true);
        player.m_146922_(-90f);
        player.f_108618_.f_108567_ = 1f;
        MC.f_91074_ = player;
        return player;
    }

    @Test
    void autoStepRaisesTheStepHeightOnlyTowardATerrainStepWithHeadroom() {
        Host.start();
        ClientLevel level = Host.terrain(5, 2, 2, 3, 3);
        LocalPlayer player = walkingToStep(level);
        Host.tick();
        // 1 is the configured autoStepHeight, used when a tick sees the player moving toward a
        // grass step that has room above it; otherwise 0.6 is restored.
        assertEquals(1f, player.m_274421_());

        player.f_108618_.f_108567_ = 0f;
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "restored when not moving toward it");

        player.f_108618_.f_108567_ = 1f;
        player.m_150110_().f_35935_ = true;
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "not while flying");
        player.m_150110_().f_35935_ = false;

        // A block above the step closes its headroom; it is removed again so the following checks
        // start from the open step.
        level.m_7731_(new BlockPos(2, 4, 2), Blocks.f_50069_.m_49966_(), 3);
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "a wall has no headroom");
        level.m_7731_(new BlockPos(2, 4, 2), Blocks.f_50016_.m_49966_(), 3);

        level.m_7731_(new BlockPos(2, 3, 2), Blocks.f_49999_.m_49966_(), 3);
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "a log is no terrain");
        // With autoStepOnlyTerrain off the log counts as a step; the setting is then restored and
        // the log is replaced by grass.
        SmoothConfig.CLIENT.autoStepOnlyTerrain.set(false);
        Host.tick();
        assertEquals(1f, player.m_274421_());
        SmoothConfig.CLIENT.autoStepOnlyTerrain.set(true);
        level.m_7731_(new BlockPos(2, 3, 2), Blocks.f_50440_.m_49966_(), 3);
        Host.tick();
        assertEquals(1f, player.m_274421_());

        // 0.8 is lower than the one-block rise, so the step is not taken; 0.0 switches auto-step
        // off, and 1.0 restores the reach later tests expect.
        SmoothConfig.CLIENT.autoStepHeight.set(0.8);
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "a full block is above the configured height");
        SmoothConfig.CLIENT.autoStepHeight.set(0.0);
        Host.tick();
        assertEquals(0.6f, player.m_274421_(), "auto-step off");
        SmoothConfig.CLIENT.autoStepHeight.set(1.0);

        // A tick with no player has to complete without throwing.
        MC.f_91074_ = null;
        Host.tick();
    }

    @Test
    void aStepUpIsEasedForTheCameraAndTheModelAndDecays() {
        Host.start();
        ClientLevel level = Host.terrain(5, 2, 2, 3, 3);
        LocalPlayer player = walkingToStep(level);
        Host.tick();
        // Moving the player up onto the step between two ticks records a one-block step up for the
        // easing.
        player.m_6034_(2.3, 4, 2.5);
        Host.tick();

        Camera camera = MC.f_91063_.m_109153_();
        camera.m_90575_(level, player, false, false, 0.5f);
        Host.forgeBus(new ViewportEvent.ComputeCameraAngles(camera, 0.5));
        // The unshifted eye height is the new feet y of 4 plus 1.62; at partial tick 0.5 the
        // camera must sit between 0.3 and 1 block below that.
        double lowered = camera.m_90583_().f_82480_ - (4 + 1.62);
        assertTrue(lowered < -0.3 && lowered > -1, "camera held back: " + lowered);

        PoseStack pose = new PoseStack();
        Host.forgeBus(new RenderPlayerEvent.Pre(player, pose, 0.5f));
        // The pre-render event shifts the pose by exactly the camera offset, and the post event
        // takes it back to zero.
        assertEquals(lowered, pose.translation()[1], 1e-9, "the model follows the camera");
        Host.forgeBus(new RenderPlayerEvent.Post(player, pose, 0.5f));
        assertEquals(0.0, pose.translation()[1]);

        // Another entity's camera is left alone.
        LocalPlayer other = new LocalPlayer(level, 0.5, 3, 0.5);
        camera.m_90575_(level, other, false, false, 0.5f);
        Host.forgeBus(new ViewportEvent.ComputeCameraAngles(camera, 0.5));
        // The other player stands at y = 3, so its camera must sit at exactly 3 + 1.62, unshifted.
        assertEquals(3 + 1.62, camera.m_90583_().f_82480_, 1e-9);

        SmoothConfig.CLIENT.smoothStepCamera.set(false);
        // With smoothStepCamera off the offset reads zero even while the step easing is still
        // running.
        assertEquals(0.0, StepAssist.currentOffset(0.5f));
        SmoothConfig.CLIENT.smoothStepCamera.set(true);

        // Twenty ticks are enough for the eased offset to reach zero.
        for (int i = 0; i < 20; i++) Host.tick();
        assertEquals(0.0, StepAssist.currentOffset(0.5f), "settled");
    }
}
