/*
 * Builds an options screen whose widgets edit SmoothConfig.CLIENT values, and each value change is
 * saved through SmoothConfig.CLIENT_SPEC.save() as soon as the widget reports it. Rows are 240
 * wide and 20 high, spaced 24 apart, and stacked downward from a start point taken from the screen
 * fields. One button opens SmoothDecorScreen with this screen as its parent, and the last button
 * returns to the parent passed to the constructor. The render toggle also calls
 * SmoothRuntime.applyClientConfig() and ClientHooks.remeshAll(). The step-smoothing cycle maps a
 * level of 0 to 2 onto a duration in STEP_SECONDS.
 */
package com.welravan.client;

import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Vanilla-styled options screen for the client config; every widget writes back to {@link SmoothConfig} on change. */
public final class SmoothConfigScreen extends Screen {
    /**
     * Width shared by every row and both plain buttons, and also used to centre the column
     * horizontally.
     */
    private static final int WIDTH = 240;
    private static final int HEIGHT = 20;
    /**
     * Distance between row tops, so 20-high widgets leave a 4-pixel gap; the note drawn in the
     * render override repeats this spacing, so changing it moves both.
     */
    private static final int GAP = 24;

    // Step smoothing durations in seconds, one per cycle button level.
    private static final double[] STEP_SECONDS = {0.15, 0.3, 0.5};

    /**
     * Screen shown again when this one is closed.
     */
    private final Screen parent;

    public SmoothConfigScreen(Screen parent) {
        super(Component.m_237115_("config.welravan.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Centres the column: with f_96543_ = 400, x = (400 - 240) / 2 = 80.
        int x = (this.f_96543_ - WIDTH) / 2;
        int y = this.f_96544_ / 6 + 6;

        SmoothConfig.Client c = SmoothConfig.CLIENT;

        // Besides the save done in toggle, a render change reapplies the runtime config and
        // remeshes.
        m_142416_(toggle(x, y, "render", c.renderEnabled.get(), on -> {
            c.renderEnabled.set(on);
            SmoothRuntime.applyClientConfig();
            ClientHooks.remeshAll();
        }));

        m_142416_(Button.m_253074_(
                Component.m_237115_("config.welravan.decor.open"),
                b -> Minecraft.m_91087_().m_91152_(new SmoothDecorScreen(this)))
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("config.welravan.decor.open.tooltip")))
                .m_252987_(x, y + GAP, WIDTH, HEIGHT).m_253136_());

        // Any stored height above 0 shows as on, and toggling writes exactly 1.0 or 0.0, so a
        // hand-edited 0.5 appears on until it is toggled.
        m_142416_(toggle(x, y + GAP * 2, "autostep", c.autoStepHeight.get() > 0.0,
                on -> c.autoStepHeight.set(on ? 1.0 : 0.0)));

        // These bind the config value's setter directly, because toggle already saves after each
        // change.
        m_142416_(toggle(x, y + GAP * 3, "onlyterrain", c.autoStepOnlyTerrain.get(), c.autoStepOnlyTerrain::set));
        m_142416_(toggle(x, y + GAP * 4, "camera", c.smoothStepCamera.get(), c.smoothStepCamera::set));

        // Values 0, 1 and 2 index STEP_SECONDS and also end the label key, and the starting value
        // is the level nearest to the stored seconds.
        m_142416_(CycleButton.<Integer>m_168894_(
                        idx -> Component.m_237115_("config.welravan.stepsmooth." + idx))
                .m_168961_(0, 1, 2)
                .m_168948_(nearestStepLevel(c.smoothStepSeconds.get()))
                .m_232498_(v -> Tooltip.m_257550_(Component.m_237115_("config.welravan.stepsmooth.tooltip")))
                .m_168936_(x, y + GAP * 5, WIDTH, HEIGHT, Component.m_237115_("config.welravan.stepsmooth"),
                        (button, level) -> {
                            // level is only 0, 1 or 2, so the index stays inside STEP_SECONDS;
                            // nothing is reapplied or remeshed here.
                            c.smoothStepSeconds.set(STEP_SECONDS[level]);
                            SmoothConfig.CLIENT_SPEC.save();
                        }));

        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, y + GAP * 6 + 10, WIDTH, HEIGHT).m_253136_());
    }

    /**
     * Starts at index 0 and switches only on a strictly smaller distance, so ties keep the lower
     * index; for example, 0.2 gives 0 (distances 0.05 against 0.1), and 1.0 gives 2.
     */
    private static int nearestStepLevel(double seconds) {
        int nearest = 0;
        for (int i = 1; i < STEP_SECONDS.length; i++) {
            if (Math.abs(STEP_SECONDS[i] - seconds) < Math.abs(STEP_SECONDS[nearest] - seconds)) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Label and tooltip keys are built from key, and every change is passed to apply and then the
     * whole client spec is saved, so callers don't save.
     */
    private CycleButton<Boolean> toggle(int x, int y, String key, boolean initial,
                                        Consumer<Boolean> apply) {
        return CycleButton.m_168916_(initial)
                .m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("config.welravan." + key + ".tooltip")))
                .m_168936_(x, y, WIDTH, HEIGHT, Component.m_237115_("config.welravan." + key),
                        (button, value) -> {
                            apply.accept(value);
                            SmoothConfig.CLIENT_SPEC.save();
                        });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Title is centred 16 pixels above the first row's top.
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 6 - 10, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Note is at most 320 wide and keeps at least a 10-pixel margin on each side on narrow
        // screens.
        int noteWidth = Math.min(this.f_96543_ - 20, 320);
        // Its y repeats the layout arithmetic: first row, six gaps, 10 pixels, the closing
        // button's height, then 8 more, which places it just under that button.
        graphics.m_280554_(this.f_96547_, Component.m_237115_("config.welravan.server_note"),
                (this.f_96543_ - noteWidth) / 2, this.f_96544_ / 6 + 6 + GAP * 6 + 10 + HEIGHT + 8, noteWidth, 0xA0A0A0);
    }

    @Override
    public void m_7379_() {
        // The done button calls this same method.
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
