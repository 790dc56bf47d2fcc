// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class WorldPresets {
    private WorldPresets() {}

    public static final ResourceKey<WorldPreset> f_226438_ = new ResourceKey<>(new ResourceLocation("minecraft", "flat"));
}
