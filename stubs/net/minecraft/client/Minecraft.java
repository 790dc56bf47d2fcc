// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.repository.PackRepository;

/** The client: the host sets its player and level; a screen opened here is initialised at 854x480. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final File f_91069_ = new File(".");
    private final PackRepository packs = new PackRepository();
    private final RenderTarget mainTarget = new RenderTarget();

    public static Minecraft m_91087_() { return INSTANCE; }

    /**
     * Unlike the real setScreen, a null screen here just clears it rather than opening the title
     * screen when no level is loaded, and every screen gets a fixed 854x480.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 854, 480);
    }

    public void m_91395_() {}

    public Overlay m_91265_() { return null; }

    public IntegratedServer m_91092_() { return null; }

    public PackRepository m_91099_() { return packs; }

    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(); }

    public RenderTarget m_91385_() { return mainTarget; }
}
