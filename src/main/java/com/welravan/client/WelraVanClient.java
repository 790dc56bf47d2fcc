/*
 * Client-side entry point whose constructor registers a config screen factory, so the mod's
 * settings open a SmoothConfigScreen on top of the parent screen.
 */
package com.welravan.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only bootstrap: registers the config screen. */
@Mod(value = "welravan", dist = Dist.CLIENT)
public final class WelraVanClient {

    public WelraVanClient(ModContainer container) {
        // The cast tells the compiler which functional interface the lambda implements.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, parent) -> new SmoothConfigScreen(parent));
    }
}
