// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class IntegratedServer extends MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList players = new PlayerList();

    /**
     * Runs the task at once on the calling thread; Minecraft queues it for the server thread when
     * called from another thread.
     */
    public void execute(Runnable task) { task.run(); }

    public ServerLevel m_129783_() { return overworld; }

    public PlayerList m_6846_() { return players; }
}
