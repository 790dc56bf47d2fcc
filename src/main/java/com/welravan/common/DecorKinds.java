package com.welravan.common;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Classifies blocks into {@link DecorKind}s by block class, registry id, the small flowers tag and configured overlay patterns.
 * Results are cached per block. */
public final class DecorKinds
{
    /**
     * Keyed by block, not state: the first state classified decides for every state of that block.
     */
    private static final Map<Block, DecorKind> CACHE = new ConcurrentHashMap<>();

    /** Glob patterns from the config ({@code *} wildcards). Replaced wholesale on reconfiguration, which also empties the cache */
    private static volatile List<Pattern> overlayPatterns = List.of();

    private DecorKinds() {}

    public static void configure(List<? extends String> globs)
    {
        // Patterns are swapped before the cache is cleared, so lookups after this returns
        // reclassify against the new list.
        overlayPatterns = globs.stream().map(DecorKinds::glob).toList();
        CACHE.clear();
    }

    private static Pattern glob(String g)
    {
        // A limit of -1 keeps trailing empty parts, so "*_carpet" becomes ".*" plus the quoted
        // "_carpet" and "moss*" keeps its trailing ".*".
        String[] parts = g.toLowerCase(Locale.ROOT).split("[*]", -1);
        StringBuilder rx = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0) rx.append(".*");
            // Literal parts are quoted so a character such as "." matches only itself.
            if (!parts[i].isEmpty()) rx.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(rx.toString());
    }

    private static boolean matchesOverlay(ResourceLocation id)
    {
        // A pattern matches either the registry path or the full id string
        String full = id.toString(), path = id.m_135815_();
        // matches() needs the whole string, e.g. "moss_carpet" against the path or
        // "minecraft:moss_carpet" against the full id.
        for (Pattern p : overlayPatterns) if (p.matcher(path).matches() || p.matcher(full).matches()) return true;
        return false;
    }

    /** Whether the block may classify as a decoration: bushes, carpets, snow layers, or a configured overlay. */
    public static boolean isCandidate(Block block)
    {
        return block instanceof BushBlock
            || block instanceof CarpetBlock
            || block instanceof SnowLayerBlock
            || matchesOverlay(BuiltInRegistries.f_256975_.m_7981_(block));
    }

    public static DecorKind of(BlockState state)
    {
        return CACHE.computeIfAbsent(state.m_60734_(), b -> classify(b, state));
    }

    private static DecorKind classify(Block block, BlockState state)
    {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);

        // Carpets and snow layers are always CARPET, even when an overlay pattern matches them;
        // for bushes an overlay match wins over every other kind.
        if (!(block instanceof CarpetBlock) && !(block instanceof SnowLayerBlock))
        {
            if (matchesOverlay(id)) return DecorKind.OVERLAY;
            if (block instanceof BushBlock)
            {
                // Mushroom by block type or registry path; FLOWER by the small flowers tag; any other bush is PLANT
                String path = id.m_135815_();
                // The path test runs before the flower tag, so a tagged flower whose path contains
                // one of these words is MUSHROOM.
                if (block instanceof MushroomBlock || path.contains("mushroom") || path.contains("fungus") || path.contains("fungi")) return DecorKind.MUSHROOM;
                if (state.m_204336_(BlockTags.f_13041_)) return DecorKind.FLOWER;
                return DecorKind.PLANT;
            }
        }
        // Carpets and snow layers
        else return DecorKind.CARPET;
        // Blocks that are neither bushes nor overlay matches end here.
        return DecorKind.NONE;
    }

    public static void clearCache() { CACHE.clear(); }
}
