/*
 * Registers a server and a client config spec with the mod loading context and listens for config
 * events on the mod event bus. On the client it also registers the config screen. When one of this
 * mod's configs loads or reloads, the matching SmoothRuntime apply method runs, and then
 * ClientHooks.remeshAll runs on the client. Unloading the server config only notifies
 * SmoothRuntime.
 */
package com.welravan;

import com.mojang.logging.LogUtils;
import com.welravan.client.ClientEvents;
import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(WelraVan.MOD_ID)
public final class WelraVan {

    public static final String MOD_ID = "welravan";

    public static final Logger LOGGER = LogUtils.getLogger();

    public WelraVan() {
        net.minecraftforge.fml.ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                SmoothConfig.SERVER_SPEC);
        net.minecraftforge.fml.ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                SmoothConfig.CLIENT_SPEC);
        // The listener is declared on ModConfigEvent, so it receives loading, reloading and
        // unloading events for every mod's configs, and onConfig filters them.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(WelraVan::onConfig);
        // Pantalla de config en la lista de mods (solo en cliente).
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientEvents::registerConfigScreen);
    }

    private static void onConfig(final ModConfigEvent event) {
        ModConfig config = event.getConfig();
        if (!MOD_ID.equals(config.getModId())) {
            return;
        }
        if (event instanceof ModConfigEvent.Unloading) {
            // La descarga de la config de servidor se notifica al runtime.
            if (config.getType() == ModConfig.Type.SERVER) {
                SmoothRuntime.onServerConfigUnloaded();
            }
            return;
        }
        if (config.getType() == ModConfig.Type.SERVER) {
            SmoothRuntime.applyServerConfig();
        } else if (config.getType() == ModConfig.Type.CLIENT) {
            SmoothRuntime.applyClientConfig();
        }
        // Runs after any load or reload of this mod's configs, whatever their type; on a dedicated
        // server DistExecutor skips it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> com.welravan.client.ClientHooks::remeshAll);
    }
}
