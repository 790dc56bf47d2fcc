// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** The block registry: each block knows its own id. */
    public static final Registry<Block> f_256975_ = new Registry<>() {
        @Override
        public ResourceLocation m_7981_(Block value) { return value.id(); }

        @Override
        public Holder<Block> m_246971_(ResourceKey<Block> key) {
            // Minecraft returns the holder registered under the key instead of throwing.
            throw new UnsupportedOperationException("holders need the real registries");
        }
    };
}
