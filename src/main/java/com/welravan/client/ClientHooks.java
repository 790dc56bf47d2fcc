package com.welravan.client;

import com.welravan.common.SmoothRuntime;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Ganchos de cliente: tecla de alternar el render (A/B) y remesa de todo el terreno. */
public final class ClientHooks {
    private ClientHooks() {}

    /** Alterna el render suavizado para comparar A/B (tecla K por defecto, código GLFW 75). */
    public static final KeyMapping TOGGLE = new KeyMapping("key.welravan.toggle", 75, "key.categories.welravan");

    /** Cada pulsación pendiente alterna el render y remesa. */
    public static void tickToggle() {
        // Loops so that several presses queued between ticks each toggle and remesh. An even count
        // leaves render as it was.
        while (TOGGLE.m_90859_()) {
            SmoothRuntime.toggleRender();
            remeshAll();
        }
    }

    /** Reconstruye todas las mallas de chunk con la config actual; sin nivel cargado no hace nada. */
    public static void remeshAll() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            mc.f_91060_.m_109818_();
        }
    }
}
