package com.welravan.client;

import com.welravan.common.BlockGetterSampler;
import com.welravan.common.SmoothConfig;
import com.welravan.core.CellKind;

import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side auto-step boost and camera smoothing of step-ups, driven by tickStart and tickEnd
 * each tick.
 */
public final class StepAssist {
    private static final float VANILLA_STEP = 0.6f;

    /** Test harness override for the auto-step setting; null reads the config. */
    public static Boolean harnessAutoStep = null;

    /** The configured step height is applied only while moving toward something steppable;
     *  the player's original step height is restored afterwards. */
    private static boolean boosted = false;
    private static float restoreStepHeight = VANILLA_STEP;

    private StepAssist() {
    }

    public static void tickStart(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;
        if (player == null || level == null) {
            // Clears state without touching step height, so the next world starts unboosted.
            reset();
            return;
        }
        updateStepHeight(player, level);
    }

    public static void tickEnd(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        Level level = minecraft.f_91073_;
        if (player == null || level == null) {
            reset();
            return;
        }
        trackRise(player);
    }

    private static void reset() {
        boosted = false;
        lastY = Double.NaN;
        stepCount = 0;
    }

    private static void updateStepHeight(LocalPlayer player, Level level) {
        float configured = autoStepHeight();
        boolean want = configured > VANILLA_STEP
                && player.m_20096_()
                && !player.m_6144_()
                && !player.m_20159_()
                && !player.m_150110_().f_35935_
                && !player.m_20069_()
                && stepAhead(player, level, configured);
        // The prior height is captured only on the transition into the boost, so later ticks never
        // record the boosted value as the one to restore. Math.max keeps an already higher height.
        if (want && !boosted) {
            restoreStepHeight = player.m_274421_();
            player.m_274367_(Math.max(restoreStepHeight, configured));
            boosted = true;
        } else if (!want && boosted) {
            player.m_274367_(restoreStepHeight);
            boosted = false;
        }
    }

    /** True when the first solid block ahead rises above the vanilla step height but within the
     *  configured one, with two free blocks above it. */
    private static boolean stepAhead(LocalPlayer player, Level level, float configured) {
        Vec2 intent = player.f_108618_.m_108575_();
        if (intent.m_165912_() < 1.0E-4f) {
            return false;
        }

        // Degrees to radians.
        float yaw = player.m_146908_() * 0.017453292F;
        // Rotates the movement input by yaw into world X/Z, then normalises it.
        double dirX = intent.f_82470_ * Mth.m_14089_(yaw) - intent.f_82471_ * Mth.m_14031_(yaw);
        double dirZ = intent.f_82471_ * Mth.m_14089_(yaw) + intent.f_82470_ * Mth.m_14031_(yaw);
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        dirX /= length;
        dirZ /= length;

        boolean onlyTerrain = SmoothConfig.CLIENT.autoStepOnlyTerrain.get();
        double feet = player.m_20186_();
        double halfWidth = player.m_20205_() / 2.0;
        // Two probes: 0.1 and 0.45 past the player's edge. For a width of 0.6 that is 0.4 and 0.75
        // from the centre.
        for (double dist : new double[]{halfWidth + 0.1, halfWidth + 0.45}) {
            BlockPos foot = BlockPos.m_274561_(
                    player.m_20185_() + dirX * dist, feet + 0.01, player.m_20189_() + dirZ * dist);
            BlockState ahead = level.m_8055_(foot);
            VoxelShape shape = ahead.m_60812_(level, foot);
            if (shape.m_83281_()) {
                continue;
            }
            double top = foot.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            double rise = top - feet;
            // A slab (rise 0.5) is left to vanilla, and a full block (rise 1.0) passes with
            // configured 1.0. The 1.0E-3 absorbs float error at the top edge.
            if (rise <= VANILLA_STEP || rise > configured + 1.0E-3) {
                return false; // already steppable by vanilla, or too tall for our height
            }
            // Only the first non-empty probe decides; the farther probe is never consulted once a
            // shape is hit.
            if (onlyTerrain && BlockGetterSampler.classify(ahead) != CellKind.SMOOTH) {
                return false; // not terrain
            }
            // Headroom: a two-block run is a wall, not stairs.
            BlockPos head = foot.m_7494_();
            if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) {
                return false;
            }
            if (!level.m_8055_(head.m_7494_()).m_60812_(level, head.m_7494_()).m_83281_()) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static float autoStepHeight() {
        if (harnessAutoStep != null) {
            return harnessAutoStep ? 1.0f : 0.0f;
        }
        try {
            return SmoothConfig.CLIENT.autoStepHeight.get().floatValue();
        } catch (IllegalStateException notLoaded) {
            return 0.0f;
        }
    }

    // --- Step smoothing: remember upward rises and spread them after the fact ---------------
    // Only on-ground rises between 0.05 and 1.55 blocks are kept.

    private static final int MAX_PENDING = 16;
    private static final double[] stepDy = new double[MAX_PENDING];
    private static final long[] stepTick = new long[MAX_PENDING];
    private static int stepCount = 0;
    /**
     * NaN means no previous sample, so the first tick after a reset records nothing.
     */
    private static double lastY = Double.NaN;
    private static boolean lastOnGround = false;
    private static long tickCounter = 0;

    /** Test harness hook that receives each probed camera Y. */
    public static DoubleConsumer harnessCameraProbe = null;

    private static void trackRise(LocalPlayer player) {
        tickCounter++;
        double y = player.m_20186_();
        boolean onGround = player.m_20096_();
        if (!Double.isNaN(lastY) && onGround && lastOnGround && !player.m_20159_()) {
            double dy = y - lastY;
            // Record upward rises made while staying on the ground.
            if (dy > 0.05 && dy < 1.55) {
                addStep(dy);
            }
        } else if (!Double.isNaN(lastY) && Math.abs(y - lastY) > 4.0) {
            stepCount = 0; // large jump in Y (e.g. teleport): drop pending steps
        }
        lastY = y;
        lastOnGround = onGround;
        pruneExpired();
    }

    private static void addStep(double dy) {
        // When full, the oldest entry is dropped by shifting left, so entries stay in tick order.
        if (stepCount == MAX_PENDING) {
            System.arraycopy(stepDy, 1, stepDy, 0, MAX_PENDING - 1);
            System.arraycopy(stepTick, 1, stepTick, 0, MAX_PENDING - 1);
            stepCount--;
        }
        stepDy[stepCount] = dy;
        stepTick[stepCount] = tickCounter;
        stepCount++;
    }

    /** Drops entries older than a tick whose contribution no longer visibly moves the camera. */
    private static void pruneExpired() {
        double tau = tau();
        int write = 0;
        for (int i = 0; i < stepCount; i++) {
            double contrib = stepContribution(i, 0f, tau);
            // A new entry contributes exactly 0 at age 0 (x = 0 and min(1, 0) = 0), so without the
            // one-tick grace it would be pruned on the tick it was added.
            if (Math.abs(contrib) >= 1.0E-3 || tickCounter - stepTick[i] < 1) {
                stepDy[write] = stepDy[i];
                stepTick[write] = stepTick[i];
                write++;
            }
        }
        stepCount = write;
    }

    private static double tau() {
        try {
            // The configured duration is divided so that at age = configured seconds x reaches
            // 4.74 and the response is about 0.95. For example, 0.3 s gives tau 0.0633.
            return SmoothConfig.CLIENT.smoothStepSeconds.get() / 4.74;
        } catch (IllegalStateException notLoaded) {
            // Falls back to 0.2 seconds while the config is unloaded.
            return 0.2 / 4.74;
        }
    }

    private static double stepContribution(int i, float partialTick, double tau) {
        double age = (tickCounter - stepTick[i]) + partialTick;
        // Ticks times 0.05 gives seconds, matching tau's unit.
        double x = (age * 0.05) / tau;
        double response = 1.0 - (1.0 + x) * Math.exp(-x);
        // Relative to the player's Y, which already holds the full rise, this makes the camera
        // lag: the offset is dy times the eased response minus a linear ramp over the first tick.
        // With dy 1.0, age 1 tick and tau 0.0633, x is 0.79, the response is 0.19 and the offset
        // is -0.81.
        return stepDy[i] * (response - Math.min(1.0, age)); // negative: shove back
    }

    /** Camera Y offset that spreads recent step-ups over time; 0 when idle or disabled. */
    public static double currentOffset(float partialTick) {
        if (stepCount == 0) {
            return 0;
        }
        try {
            if (!SmoothConfig.CLIENT.smoothStepCamera.get()) {
                return 0; // smoothing disabled
            }
        } catch (IllegalStateException notLoaded) {
            return 0;
        }
        double tau = tau();
        double offset = 0;
        for (int i = 0; i < stepCount; i++) {
            offset += stepContribution(i, partialTick, tau);
        }
        return offset;
    }

    /** Passes a probed camera Y to the test harness hook, if one is set. */
    public static void probeCamera(double entityY) {
        if (harnessCameraProbe != null) {
            harnessCameraProbe.accept(entityY);
        }
    }
}
