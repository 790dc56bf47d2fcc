// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.Shapes;

/** A few real blocks with their registry ids. */
public final class Blocks {
    private Blocks() {}

    /** Host side: every block here, by id (the block registry). */
    public static final Map<ResourceLocation, Block> ALL = new LinkedHashMap<>();

    public static final Block f_50016_ = reg(new Block("air", Shapes.m_83040_(), false));
    public static final Block f_50069_ = reg(solid("stone"));
    public static final Block f_50334_ = reg(solid("andesite"));
    public static final Block f_50440_ = reg(solid("grass_block"));
    public static final Block f_50493_ = reg(solid("dirt"));
    public static final Block f_49992_ = reg(solid("sand"));
    public static final Block f_50299_ = reg(solid("brown_terracotta"));
    public static final Block f_49999_ = reg(solid("oak_log"));
    public static final Block f_50050_ = reg(new LeavesBlock("oak_leaves"));
    /**
     * Water is a plain block here with no level property; in the game it is a liquid block whose
     * states carry one.
     */
    public static final Block f_49990_ = reg(new Block("water", Shapes.m_83040_(), true));
    public static final Block f_50034_ = reg(new BushBlock("grass"));
    public static final Block f_50035_ = reg(new BushBlock("fern"));
    public static final Block f_50359_ = reg(new DoublePlantBlock("tall_grass"));
    public static final Block f_50111_ = reg(new BushBlock("dandelion"));
    public static final Block f_50112_ = reg(new BushBlock("poppy"));
    public static final Block f_50115_ = reg(new BushBlock("azure_bluet"));
    public static final Block f_50121_ = reg(new BushBlock("cornflower"));
    public static final Block f_50072_ = reg(new MushroomBlock("brown_mushroom"));
    public static final Block f_271445_ = reg(new BushBlock("pink_petals"));
    public static final Block f_152543_ = reg(new CarpetBlock("moss_carpet"));
    /**
     * Snow never collides here, whatever its layers; in the game a snow layer with two or more
     * layers collides.
     */
    public static final Block f_50125_ = reg(new SnowLayerBlock("snow"));

    private static Block solid(String id) { return new Block(id, Shapes.m_83144_(), false); }

    private static Block reg(Block block) {
        ALL.put(block.id(), block);
        return block;
    }
}
