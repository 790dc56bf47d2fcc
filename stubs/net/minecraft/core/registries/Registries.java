// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<Block>> f_256747_ = new ResourceKey<>(new ResourceLocation("minecraft", "block"));
    public static final ResourceKey<Registry<WorldPreset>> f_256729_ =
            new ResourceKey<>(new ResourceLocation("minecraft", "worldgen/world_preset"));
}
