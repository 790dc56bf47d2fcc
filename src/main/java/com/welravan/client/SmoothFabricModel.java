package com.welravan.client;

import com.welravan.common.SmoothRuntime;
import com.welravan.core.DisplacementField;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

/**
 * Deformación por vértice y sombreado direccional sobre el pipeline de quads de Fabric.
 * Los estados que {@link SmoothRuntime#isSmooth} excluye, o sin desplazamiento, se emiten
 * sin cambios.
 */
public final class SmoothFabricModel extends ForwardingBakedModel {

    public SmoothFabricModel(class_1087 inner) {
        this.wrapped = inner;
    }

    @Override
    public boolean isVanillaAdapter() {
        return false; // necesitamos emitir a través del RenderContext
    }

    @Override
    public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos,
                               Supplier<class_5819> randomSupplier, RenderContext context) {
        // Both values stay 0 when rendering is disabled or the state is excluded, which leads to
        // the untouched path.
        long packed = 0L;
        long smooth = 0L;
        if (SmoothRuntime.renderEnabled() && SmoothRuntime.isSmooth(state)) {
            DisplacementField field = SmoothRuntime.fieldFor(blockView);
            packed = field.corners(pos.method_10263(), pos.method_10264(), pos.method_10260());
            if (packed != 0L) {
                // normales suavizadas sólo si hay desplazamiento
                smooth = field.topNormals(pos.method_10263(), pos.method_10264(), pos.method_10260());
            }
        }

        // Zero displacement skips the transform entirely. Smoothed normals alone never trigger it.
        if (packed == 0L) {
            super.emitBlockQuads(blockView, state, pos, randomSupplier, context);
            return;
        }

        // Effectively final copies are needed because packed and smooth are reassigned above.
        final long p = packed;
        final long sm = smooth;
        context.pushTransform(q -> FabricDeformer.deform(q, p, sm));
        try {
            super.emitBlockQuads(blockView, state, pos, randomSupplier, context);
        } finally {
            context.popTransform();
        }
    }
}
