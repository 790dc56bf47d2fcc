package com.welravan.client.compat;

import com.welravan.client.SmoothBakedModel;
import com.welravan.client.SmoothDecorModel;

import net.minecraft.client.resources.model.BakedModel;

/**
 * Class-loaded only from behind {@link FrapiCompat#available()}, so the
 * FRAPI interface types resolve here only when FRAPI is present.
 */
final class FrapiFactory {
    private FrapiFactory() {}

    /**
     * Callers must check FrapiCompat.available() first; loading these FRAPI types fails without
     * FRAPI.
     */
    static SmoothBakedModel create(BakedModel model) {
        return new FrapiSmoothModel(model);
    }

    static SmoothDecorModel createDecor(BakedModel model) {
        return new FrapiDecorModel(model);
    }
}
