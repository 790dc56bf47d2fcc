// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** No packs are available in the stand-in. */
public class PackRepository {
    private final List<String> selected = new ArrayList<>();

    public void m_10506_() {}

    public Pack m_10507_(String id) { return null; }

    public Collection<String> m_10523_() { return selected; }

    /**
     * Keeps every id given; Minecraft drops ids that have no available pack.
     */
    public void m_10509_(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }
}
