package com.welravan.client;

import com.welravan.common.DecorSupport;
import com.welravan.core.DecorInfo;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

/**
 * Envuelve el modelo de un bloque decorativo y deforma sus quads según la información de
 * {@link DecorSupport}; sin ella se emite el modelo tal cual.
 */
public final class SmoothFabricDecorModel extends ForwardingBakedModel {

    /**
     * wrapped is the model that ForwardingBakedModel forwards to.
     */
    public SmoothFabricDecorModel(class_1087 inner) {
        this.wrapped = inner;
    }

    @Override
    public boolean isVanillaAdapter() {
        return false; // necesitamos emitir a través del RenderContext
    }

    @Override
    public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos,
                               Supplier<class_5819> randomSupplier, RenderContext context) {
        DecorInfo info = DecorSupport.infoFor(blockView, pos, state);
        // A null info means the block is emitted unchanged, with no transform pushed.
        if (info == null) {
            super.emitBlockQuads(blockView, state, pos, randomSupplier, context);
            return;
        }
        float tilt = DecorSupport.tiltFor(state);
        // The transform applies to every quad the wrapped model emits, with info and tilt captured
        // for this block only.
        context.pushTransform(q -> FabricDecorDeformer.deform(q, info, tilt));
        try {
            super.emitBlockQuads(blockView, state, pos, randomSupplier, context);
        } finally {
            context.popTransform();
        }
    }
}
