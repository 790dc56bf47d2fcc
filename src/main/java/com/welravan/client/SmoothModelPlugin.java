/*
 * Gathers the state model ids to wrap once, when the model loader starts, then registers an
 * after-bake modifier in the last wrap phase. The modifier reads both id sets, which the lambda
 * captures. Models of the configured blocks get SmoothFabricModel, models of blocks that
 * DecorKinds accepts get SmoothFabricDecorModel, and any other model is returned unchanged.
 */
package com.welravan.client;

import com.welravan.WelraVan;
import com.welravan.common.DecorKinds;
import com.welravan.common.SmoothConfig;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_773;
import net.minecraft.class_7923;

/**
 * Envuelve tras el bake los modelos de estado de los bloques configurados en
 * {@link SmoothFabricModel} y los de los bloques decorativos en {@link SmoothFabricDecorModel};
 * el resto queda con el modelo vanilla intacto.
 */
final class SmoothModelPlugin implements ModelLoadingPlugin {

    @Override
    public void onInitializeModelLoader(Context ctx) {
        Set<class_2960> ids = new HashSet<>();
        for (String id : SmoothConfig.CLIENT.wrappedBlocks.get()) {
            class_2960 rl = class_2960.method_12829(id);
            class_2248 block = rl == null ? null : class_7923.field_41175.method_17966(rl).orElse(null);
            // Ids that fail to parse or match no registered block are skipped, as is the block
            // compared against here.
            if (block == null || block == class_2246.field_10124) continue;
            // Every state of the block adds its own model id, so all variants of the block are
            // wrapped.
            block.method_9595().method_11662().forEach(state ->
                ids.add(class_773.method_3340(state)));
        }

        // The patterns are set here, before the registry scan below calls isCandidate.
        DecorKinds.configure(SmoothConfig.CLIENT.decorOverlayPatterns.get());
        Set<class_2960> decorIds = new HashSet<>();
        for (class_2248 block : class_7923.field_41175) {
            if (!DecorKinds.isCandidate(block)) continue;
            block.method_9595().method_11662().forEach(state ->
                decorIds.add(class_773.method_3340(state)));
        }

        WelraVan.LOGGER.info("Smooth Terrain: {} modelos de estado por envolver, {} decorativos",
            ids.size(), decorIds.size());

        ctx.modifyModelAfterBake().register(ModelModifier.WRAP_LAST_PHASE, (model, context) -> {
            // sin modelo o ya envuelto: se deja tal cual
            if (model == null || model instanceof SmoothFabricModel || model instanceof SmoothFabricDecorModel) return model;
            // This check runs first, so an id in both sets gets SmoothFabricModel.
            if (ids.contains(context.id())) return new SmoothFabricModel(model);
            if (decorIds.contains(context.id())) return new SmoothFabricDecorModel(model);
            return model;
        });
    }
}
