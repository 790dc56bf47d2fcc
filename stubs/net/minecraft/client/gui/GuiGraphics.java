// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Draws nothing in the stand-in. */
public class GuiGraphics {
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {}

    public void m_280554_(Font font, Component text, int x, int y, int lineWidth, int color) {}
}
