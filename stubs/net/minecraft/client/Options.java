// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    public boolean f_92126_ = true;
    public boolean f_92062_;

    public void m_274546_(PackRepository repository) {}
}
