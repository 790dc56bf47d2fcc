// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget with a message and a tooltip that does something when pressed. */
public abstract class AbstractButton implements GuiEventListener {
    private final Component message;
    protected Tooltip tooltip;

    protected AbstractButton(Component message) { this.message = message; }

    public abstract void m_5691_();

    public Component m_6035_() { return message; }

    /** Host side: the tooltip shown now. */
    public Tooltip tooltip() { return tooltip; }
}
