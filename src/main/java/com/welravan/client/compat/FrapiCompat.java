package com.welravan.client.compat;

import com.welravan.client.SmoothBakedModel;
import com.welravan.client.SmoothDecorModel;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraftforge.fml.ModList;

/**
 * Detects FRAPI (fabric-renderer-api-v1) at runtime and returns the
 * FRAPI‑aware model wrapper when present; otherwise the plain vanilla-quad
 * wrapper.
 */
public final class FrapiCompat {
    /**
     * Null until the first call, then holds the result for every later call.
     */
    private static Boolean available;

    private FrapiCompat() {}

    public static boolean available() {
        if (available == null) {
            // FRAPI counts as present only if the mod is listed and its interface class loads. A
            // null ModList counts as absent.
            boolean mod = ModList.get() != null && ModList.get().isLoaded("fabric_renderer_api_v1");
            boolean cls;
            try {
                // Passing false checks that the class is loadable without running its static
                // initializers.
                Class.forName("net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel",
                        false, FrapiCompat.class.getClassLoader());
                cls = true;
            } catch (ClassNotFoundException e) {
                cls = false;
            }
            available = mod && cls;
        }
        return available;
    }

    /** Wraps a smooth-eligible model, using the FRAPI path only when available. */
    public static SmoothBakedModel wrap(BakedModel model) {
        // FrapiFactory is only touched on the available path, so FRAPI types never resolve without
        // FRAPI.
        return available() ? FrapiFactory.create(model) : new SmoothBakedModel(model);
    }

    /** Wraps a decorative model, using the FRAPI path only when available. */
    public static SmoothDecorModel wrapDecor(BakedModel model) {
        return available() ? FrapiFactory.createDecor(model) : new SmoothDecorModel(model);
    }
}
