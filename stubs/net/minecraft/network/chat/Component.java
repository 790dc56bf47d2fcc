// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.network.chat;

/** A translatable text; the stand-in has no language table, so its string is its key. */
public final class Component {
    private final String key;

    private Component(String key) { this.key = key; }

    public static Component m_237115_(String key) { return new Component(key); }

    public String getString() { return key; }

    @Override
    public String toString() { return key; }
}
