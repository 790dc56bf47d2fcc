package com.welravan.client;

import com.welravan.common.SmoothRuntime;
import com.welravan.core.DisplacementField;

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

/**
 * {@link net.minecraftforge.client.model.BakedModelWrapper} que suaviza el terreno mediante el
 * canal de datos por modelo de Forge.
 *
 * <p>{@link #getModelData} obtiene las esquinas y las normales superiores del
 * {@link DisplacementField} del mundo ({@link SmoothRuntime#fieldFor}) y las guarda en el
 * {@link ModelData}.
 *
 * <p>{@link #getQuads} pasa las caras por {@link QuadDeformer}. Sin esos datos (p.ej. ítems)
 * delega en el modelo original.
 */
public class SmoothBakedModel extends BakedModelWrapper<BakedModel> {

    static final ModelProperty<Long> CORNERS = new ModelProperty<>();
    static final ModelProperty<Long> NORMALS = new ModelProperty<>();

    public SmoothBakedModel(BakedModel original) {
        super(original);
    }

    @Override
    @NotNull
    public ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos,
                                   @NotNull BlockState state, @NotNull ModelData data) {
        // base comes from the wrapped model, so its own data is kept when corners are added.
        ModelData base = super.getModelData(level, pos, state, data);
        // Render desactivado o bloque no suavizable: datos base sin tocar.
        if (!SmoothRuntime.renderEnabled() || !SmoothRuntime.isSmooth(state)) {
            return base;
        }
        DisplacementField field = SmoothRuntime.fieldFor(level);
        long corners = field.corners(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // Zero corners are not stored, so getQuads finds no CORNERS and returns the original quads
        // without deforming them.
        if (corners == 0L) {
            return base; // sin desplazamiento => quads intactos
        }
        long normals = field.topNormals(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return base.derive().with(CORNERS, corners).with(NORMALS, normals).build();
    }

    @Override
    @NotNull
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                     @NotNull RandomSource rand, @NotNull ModelData data,
                                     @Nullable RenderType renderType) {
        Long corners = data.get(CORNERS);
        // With no corners, or no state as when rendering an item, the wrapped model is used
        // unchanged.
        if (corners == null || state == null) {
            return super.getQuads(state, side, rand, data, renderType);
        }
        // Quads can be dropped when they end up degenerate, so the list may be shorter than the
        // original.
        List<BakedQuad> out = new ArrayList<>();
        Long normals = data.get(NORMALS);
        QuadDeformer.addDeformed(out,
                originalModel.getQuads(state, side, rand, data, renderType),
                corners, normals == null ? 0L : normals);
        return out;
    }
}
