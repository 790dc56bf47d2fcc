// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Iterator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>() {
        @Override
        public Block getValue(ResourceLocation key) { return Blocks.ALL.get(key); }

        @Override
        public Iterator<Block> iterator() { return Blocks.ALL.values().iterator(); }
    };
}
