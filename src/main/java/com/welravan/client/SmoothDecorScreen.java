/*
 * Builds a two-column screen of decor settings from SmoothConfig.CLIENT: a full-width master
 * toggle, five category toggles, a tilt-mode cycle and a button that returns to the parent screen.
 * Each setting change runs the same sequence: set the value, save CLIENT_SPEC, call
 * SmoothRuntime.applyClientConfig(), then ClientHooks.remeshAll(). Columns are 152 wide with a
 * 6-pixel gap and rows are 24 apart. The note below the buttons repeats that row arithmetic.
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

/** Per-category decor configurator, laid out like the main options screen. */
public final class SmoothDecorScreen extends Screen {
    /**
     * Two columns plus GAP_X give the 310-pixel width used by the full-width rows.
     */
    private static final int COL = 152;
    private static final int GAP_X = 6;
    private static final int HEIGHT = 20;
    private static final int GAP_Y = 24;

    private final Screen parent;

    public SmoothDecorScreen(Screen parent) {
        super(Component.m_237115_("config.welravan.decor.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // With f_96543_ = 400, x = (400 - 310) / 2 = 45, and the right column starts at 45 + 152 +
        // 6 = 203.
        int width = COL * 2 + GAP_X;
        int x = (this.f_96543_ - width) / 2;
        int y = this.f_96544_ / 6 + 6;

        SmoothConfig.Client c = SmoothConfig.CLIENT;

        // The master toggle spans both columns; the category toggles below sit two per row, at x
        // and at x + COL + GAP_X.
        m_142416_(toggle(x, y, width, "enabled", c.decorEnabled.get(), c.decorEnabled::set));

        m_142416_(toggle(x, y + GAP_Y, COL, "plants", c.decorPlants.get(), c.decorPlants::set));
        m_142416_(toggle(x + COL + GAP_X, y + GAP_Y, COL, "flowers", c.decorFlowers.get(), c.decorFlowers::set));

        m_142416_(toggle(x, y + GAP_Y * 2, COL, "mushrooms", c.decorMushrooms.get(), c.decorMushrooms::set));
        m_142416_(toggle(x + COL + GAP_X, y + GAP_Y * 2, COL, "overlays", c.decorOverlays.get(), c.decorOverlays::set));

        // Carpets takes the left half of the fourth row, and the tilt cycle takes the right half.
        m_142416_(toggle(x, y + GAP_Y * 3, COL, "carpets", c.decorCarpets.get(), c.decorCarpets::set));

        // Decor tilt mode.
        m_142416_(CycleButton.<SmoothConfig.DecorTilt>m_168894_(
                        t -> Component.m_237115_("config.welravan.decor.tilt." + t.name().toLowerCase()))
                .m_168961_(SmoothConfig.DecorTilt.values())
                .m_168948_(c.decorTilt.get())
                .m_232498_(v -> Tooltip.m_257550_(Component.m_237115_("config.welravan.decor.tilt.tooltip")))
                .m_168936_(x + COL + GAP_X, y + GAP_Y * 3, COL, HEIGHT, Component.m_237115_("config.welravan.decor.tilt"),
                        (button, value) -> {
                            // Same steps as applied(), written inline for the enum value.
                            c.decorTilt.set(value);
                            SmoothConfig.CLIENT_SPEC.save();
                            SmoothRuntime.applyClientConfig();
                            ClientHooks.remeshAll();
                        }));

        // The closing button spans both columns and sits 10 pixels below the fourth row.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, y + GAP_Y * 4 + 10, width, HEIGHT).m_253136_());
    }

    /**
     * Unlike the main screen's toggle, this takes an explicit width, reads keys under
     * config.welravan.decor. and routes each change through applied.
     */
    private CycleButton<Boolean> toggle(int x, int y, int w, String key, boolean initial,
                                        Consumer<Boolean> set) {
        return CycleButton.m_168916_(initial)
                .m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("config.welravan.decor." + key + ".tooltip")))
                .m_168936_(x, y, w, HEIGHT, Component.m_237115_("config.welravan.decor." + key),
                        (button, value) -> applied(() -> set.accept(value)));
    }

    /**
     * The value is set before saving so the saved file holds it, and applied to the runtime before
     * remeshing so the remesh runs with the new settings.
     */
    private static void applied(Runnable change) {
        change.run();
        SmoothConfig.CLIENT_SPEC.save();
        SmoothRuntime.applyClientConfig();
        ClientHooks.remeshAll();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Title is centred 16 pixels above the first row.
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 6 - 10, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int noteWidth = Math.min(this.f_96543_ - 20, 320);
        // The y is the first row plus four gaps, 10 pixels, the button height and 8 more, which
        // places the note just under the closing button; it must change with the layout.
        graphics.m_280554_(this.f_96547_, Component.m_237115_("config.welravan.decor.note"),
                (this.f_96543_ - noteWidth) / 2, this.f_96544_ / 6 + 6 + GAP_Y * 4 + 10 + HEIGHT + 8, noteWidth, 0xA0A0A0);
    }

    @Override
    public void m_7379_() {
        // The done button also lands here.
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
