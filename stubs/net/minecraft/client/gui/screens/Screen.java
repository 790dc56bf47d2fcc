// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** init: sizes the screen and builds its widgets anew. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96543_ = width;
        f_96544_ = height;
        // A fresh empty Font on each init, while the real screen takes the client's font.
        f_96547_ = new Font();
        children.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    /**
     * Draws nothing here, while the real screen renders its added widgets.
     */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }

    protected <W extends GuiEventListener> W m_142416_(W widget) {
        children.add(widget);
        return widget;
    }

    public void m_280273_(GuiGraphics graphics) {}

    public List<? extends GuiEventListener> m_6702_() { return children; }
}
