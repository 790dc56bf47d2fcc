package com.welravan;

import com.welravan.example.Example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The host's part for the tests: loads the mod as FML does and builds small levels. */
public final class Host {
    private Host() {}

    /**
     * Static, so every test class in the JVM shares a single start.
     */
    private static boolean started;

    /** Constructs the mod, subscribes its event classes and loads its configs (once per test JVM). */
    public static void start() {
        if (started) return;
        started = true;
        try {
            Example.start();
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so tests can call start without declaring the reflective
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Loads (or reloads) a config and tells the mod, as Forge does. */
    public static void load(ModConfig.Type type) {
        // Throws NoSuchElementException if the mod registered no config of this type.
        Example.load(ModLoadingContext.get().configs().stream().filter(c -> c.getType() == type).findFirst().orElseThrow());
    }

    public static void modBus(Event event) { FMLJavaModLoadingContext.get().getModEventBus().post(event); }

    public static void forgeBus(Event event) { MinecraftForge.EVENT_BUS.post(event); }

    public static void tick() { Example.tick(); }

    /** Every block's model is a plain cube top; the mod wraps them at baking. */
    public static Map<ResourceLocation, BakedModel> bake() {
        Map<ResourceLocation, BakedModel> models = new HashMap<>();
        for (Block b : Blocks.ALL.values()) {
            // One top-face list per block, returned on every call.
            List<BakedQuad> up = List.of(top());
            // Only UP answers with the top face; the null side and the other sides give nothing.
            models.put(BlockModelShaper.m_110895_(b.m_49966_()), (state, side, rand, data, type) -> side == Direction.UP ? up : List.of());
        }
        modBus(new ModelEvent.ModifyBakingResult(models));
        return models;
    }

    /** Grass-topped dirt columns with the given top y along x, for z in 0..rows-1; the client's level. */
    public static ClientLevel terrain(int rows, int... tops) { return Example.terrain(rows, tops); }

    /** A quad in Forge's block format, as the example bakes them. */
    public static BakedQuad quad(Direction dir, float[]... pos) { return Example.quad(dir, pos); }

    /** The unit cube's top face. */
    public static BakedQuad top() {
        // All four vertices at y=1, in the order (0,0), (0,1), (1,1), (1,0) over x and z.
        return quad(Direction.UP, new float[]{0, 1, 0}, new float[]{0, 1, 1}, new float[]{1, 1, 1}, new float[]{1, 1, 0});
    }

    public static float y(BakedQuad q, int vertex) { return Example.y(q, vertex); }

    public static List<Float> ys(BakedQuad q) { return List.of(y(q, 0), y(q, 1), y(q, 2), y(q, 3)); }
}
