/*
 * Drives the mod's config screens and toggle key through the test host and checks three things:
 * each control writes its config value, render changes cost exactly one remesh and one config
 * save, and every displayed text has a translation. Each test calls Host.start() first, and the
 * screen tests open the screen through the factory registered with ModLoadingContext. The
 * translation test walks both screens by rendering them into a recording GuiGraphics and cycling
 * every CycleButton. It then looks up each collected key in the bundled en_us.json.
 */
package com.welravan.client;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;
import com.welravan.common.DecorKind;
import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;
import com.welravan.example.Example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;

/** The registered factory opens the config screens and every control writes the config and applies it; the toggle key flips the render. */
class ScreenTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Finds a widget by its translation key under the config.welravan. prefix, so "render" finds
     * config.welravan.render.
     */
    private static AbstractButton button(String key) { return Example.button("config.welravan." + key); }

    private static void openConfigScreen() {
        TitleScreen parent = new TitleScreen();
        // Builds the screen with the function registered for ConfigScreenFactory and passes a
        // title screen as parent, so that Done and close can later be checked to return to it.
        MC.m_91152_(ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class).screenFunction().apply(MC, parent));
    }

    @Test
    void everyControlWritesTheConfigAndApplies() {
        Host.start();
        Host.terrain(1, 0);
        openConfigScreen();
        assertInstanceOf(SmoothConfigScreen.class, MC.f_91080_);
        // The counters are read before the first click, so each later assertion checks an exact
        // increment whatever earlier tests left behind.
        int rebuilds = MC.f_91060_.rebuilds, saves = SmoothConfig.CLIENT_SPEC.saves();

        // One click on render turns rendering off in both the stored config and SmoothRuntime, and
        // adds exactly one rebuild and one save.
        button("render").m_5691_();
        assertFalse(SmoothConfig.CLIENT.renderEnabled.get());
        assertFalse(SmoothRuntime.renderEnabled());
        assertEquals(rebuilds + 1, MC.f_91060_.rebuilds);
        assertEquals(saves + 1, SmoothConfig.CLIENT_SPEC.saves());

        button("autostep").m_5691_();
        assertEquals(0.0, SmoothConfig.CLIENT.autoStepHeight.get());
        button("onlyterrain").m_5691_();
        assertFalse(SmoothConfig.CLIENT.autoStepOnlyTerrain.get());
        button("camera").m_5691_();
        assertFalse(SmoothConfig.CLIENT.smoothStepCamera.get());
        CycleButton<?> steps = (CycleButton<?>) button("stepsmooth");
        // The middle of the three cycle values corresponds to 0.3 s; one click advances to the
        // next value, 0.5.
        assertEquals(1, steps.m_168883_(), "0.3 s is the middle level");
        steps.m_5691_();
        assertEquals(0.5, SmoothConfig.CLIENT.smoothStepSeconds.get());

        button("decor.open").m_5691_();
        assertInstanceOf(SmoothDecorScreen.class, MC.f_91080_);
        // Turning plants off leaves f_50034_ with DecorKind.NONE, and turning decor off as a whole
        // does the same for f_50112_.
        button("decor.plants").m_5691_();
        assertEquals(DecorKind.NONE, SmoothRuntime.decorKindIfActive(Blocks.f_50034_.m_49966_()));
        button("decor.tilt").m_5691_();
        assertEquals(SmoothConfig.DecorTilt.FULL, SmoothConfig.CLIENT.decorTilt.get());
        assertEquals(1f, SmoothRuntime.decorTilt());
        button("decor.enabled").m_5691_();
        assertEquals(DecorKind.NONE, SmoothRuntime.decorKindIfActive(Blocks.f_50112_.m_49966_()));

        // Done on the decor screen returns to the config screen, and closing that screen then
        // restores the title screen passed in as parent.
        Example.button("gui.done").m_5691_();
        assertInstanceOf(SmoothConfigScreen.class, MC.f_91080_, "done goes back to the parent");
        MC.f_91080_.m_7379_();
        assertInstanceOf(TitleScreen.class, MC.f_91080_);
    }

    @Test
    void theToggleKeyFlipsTheRenderOnEachClickAndRemeshes() {
        Host.start();
        Host.terrain(1, 0);
        SmoothConfig.CLIENT.renderEnabled.set(true);
        SmoothRuntime.applyClientConfig();
        List<KeyMapping> keys = new ArrayList<>();
        Host.modBus(new RegisterKeyMappingsEvent(keys));
        assertEquals(List.of(ClientHooks.TOGGLE), keys);
        boolean before = SmoothRuntime.renderEnabled();
        int rebuilds = MC.f_91060_.rebuilds;
        // One click followed by one tick flips the render and adds one rebuild.
        keys.get(0).click();
        Host.tick();
        assertNotEquals(before, SmoothRuntime.renderEnabled());
        assertEquals(rebuilds + 1, MC.f_91060_.rebuilds);
        // Two clicks queued before a single tick are handled as two flips, so the state ends
        // opposite to the starting state again; counting the first flip, three rebuilds are
        // expected after the extra tick.
        keys.get(0).click();
        keys.get(0).click();
        Host.tick();
        assertNotEquals(before, SmoothRuntime.renderEnabled(), "two clicks in one tick flip twice");
        Host.tick();
        assertEquals(rebuilds + 3, MC.f_91060_.rebuilds);
    }

    @Test
    void everyKeyTheScreensAndTheKeyMappingUseHasATranslation() throws IOException {
        Host.start();
        String lang;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("assets/welravan/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Starts with the two keys the toggle mapping reports, since it draws no widget of its
        // own.
        List<String> keys = new ArrayList<>(List.of(ClientHooks.TOGGLE.m_90860_(), ClientHooks.TOGGLE.m_90858_()));
        openConfigScreen();
        collect(keys);
        button("decor.open").m_5691_();
        collect(keys);
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            // The key must appear quoted and followed by a colon, that is, as a JSON object key;
            // Pattern.quote stops the dots in keys from matching any character.
            Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:").matcher(lang);
            // Keys starting with gui. or options. are exempt from the lookup in this file.
            if (!key.startsWith("gui.") && !key.startsWith("options.") && !m.find()) missing.add(key);
        }
        // The lower bound fails the test if collection finds almost nothing, which would otherwise
        // leave the missing list trivially empty.
        assertTrue(keys.size() > 40, "keys seen: " + keys.size());
        assertEquals(List.of(), missing);
    }

    /** The title, the note, the messages, tooltips and every value text of the open screen's widgets. */
    private static void collect(List<String> keys) {
        // The anonymous GuiGraphics records the text of the two drawing calls it overrides instead
        // of drawing them, so one render pass yields the screen's title and note.
        MC.f_91080_.m_88315_(new GuiGraphics() {
            @Override
            public void m_280653_(Font font, Component text, int centerX, int y, int color) { keys.add(text.getString()); }

            @Override
            public void m_280554_(Font font, Component text, int x, int y, int lineWidth, int color) { keys.add(text.getString()); }
        }, 0, 0, 0f);
        for (Object w : MC.f_91080_.m_6702_()) {
            // The cast assumes every child widget of these screens is an AbstractButton; any other
            // widget type throws ClassCastException here.
            AbstractButton b = (AbstractButton) w;
            keys.add(b.m_6035_().getString());
            if (b instanceof CycleButton<?> c) {
                // Each CycleButton is clicked three times, recording the value text and tooltip
                // before each click; every click also writes and applies the config.
                for (int i = 0; i < 3; i++) {
                    keys.add(c.valueMessage().getString());
                    keys.add(c.tooltip().message().getString());
                    c.m_5691_();
                }
            } else if (b.tooltip() != null) {
                keys.add(b.tooltip().message().getString());
            }
        }
    }
}
