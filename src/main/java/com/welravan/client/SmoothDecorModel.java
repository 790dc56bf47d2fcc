/*
 * Wraps another baked model so that, at positions where DecorSupport.infoFor returns decor info,
 * the quads are replaced by deformed copies. getModelData stores that info and the tilt from
 * DecorSupport.tiltFor in the per-position model data. getQuads reads both back and passes the
 * wrapped model's quads through DecorDeformer.addDeformed. Without stored info, the wrapped
 * model's quads are returned unchanged.
 */
package com.welravan.client;

import com.welravan.common.DecorSupport;
import com.welravan.core.DecorInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Wraps a decoration model and deforms its quads by the per-position decor info and tilt. */
public class SmoothDecorModel extends BakedModelWrapper<BakedModel> {

    /** Per-position decoration info, ferried through model data (null = render untouched). */
    static final ModelProperty<DecorInfo> DECOR = new ModelProperty<>();

    /** Tilt for the position, passed to the deformer; null = none. */
    static final ModelProperty<Float> TILT = new ModelProperty<>();

    public SmoothDecorModel(BakedModel original) {
        super(original);
    }

    @Override
    @NotNull
    public ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos,
                                  @NotNull BlockState state, @NotNull ModelData data) {
        // Keeps any data the wrapped model adds, so deriving from base extends that data instead
        // of replacing it.
        ModelData base = super.getModelData(level, pos, state, data);
        DecorInfo info = DecorSupport.infoFor(level, pos, state);
        // With no info, base goes back unchanged, which later makes getQuads fall through to the
        // plain quads.
        if (info == null) {
            return base;
        }
        return base.derive().with(DECOR, info).with(TILT, DecorSupport.tiltFor(state)).build();
    }

    @Override
    @NotNull
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    @NotNull RandomSource rand, @NotNull ModelData data,
                                    @Nullable RenderType renderType) {
        DecorInfo info = data.get(DECOR);
        // Deforming needs both the info and a state; otherwise the quads come from the wrapped
        // model as they are.
        if (info == null || state == null) {
            return super.getQuads(state, side, rand, data, renderType);
        }
        // A missing tilt reaches the deformer as 0.
        Float tilt = data.get(TILT);
        // The deformer adds into this new list, and this list is returned instead of the wrapped
        // model's list.
        List<BakedQuad> out = new ArrayList<>();
        // Deforms the quads of this cull-face group.
        DecorDeformer.addDeformed(out, originalModel.getQuads(state, side, rand, data, renderType),
                info, tilt == null ? 0f : tilt);
        return out;
    }
}
