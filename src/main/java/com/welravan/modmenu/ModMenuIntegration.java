/*
 * Gives Mod Menu a factory that builds this mod's configuration screen.
 */
package com.welravan.modmenu;

import com.welravan.client.SmoothConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference receives the parent screen Mod Menu passes when opening it.
        return SmoothConfigScreen::new;
    }
}
