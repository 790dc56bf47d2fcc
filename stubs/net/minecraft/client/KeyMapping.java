// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client;

/** A key binding: the host counts its presses, the mod consumes them. */
public class KeyMapping {
    private final String name, category;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host side: one press of the bound key. */
    public void click() { clickCount++; }

    public String m_90860_() { return name; }

    public String m_90858_() { return category; }

    @Override
    public String toString() { return name + " (key " + key + ", " + category + ")"; }
}
