// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockModelShaper {
    private BlockModelShaper() {}

    public static ModelResourceLocation m_110895_(BlockState state) {
        return new ModelResourceLocation(state.m_60734_().id(), state.variant());
    }
}
