package com.welravan.client.dev;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;

/** With -Dwelravan.devharness=true the client tick drives the harness (the rest needs a real client). */
class DevHarnessTest {

    @Test
    void theClientTickDrivesTheHarnessWhenItIsSwitchedOn() {
        // A system property is never cleared here, so it stays on for the rest of the JVM.
        System.setProperty("welravan.devharness", "true");
        Host.start();
        Minecraft mc = Minecraft.m_91087_();
        // A pause screen is opened so the tick has one to close.
        mc.m_91152_(new PauseScreen());
        Host.tick();
        assertFalse(mc.f_91066_.f_92126_, "never pauses on lost focus");
        assertNull(mc.f_91080_, "the pause menu is closed");
    }
}
