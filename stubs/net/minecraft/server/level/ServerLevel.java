// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /**
     * Does nothing here; Minecraft sets the level's day time.
     */
    public void m_8615_(long time) {}
}
