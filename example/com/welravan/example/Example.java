/*
 * Runs the mod through a scripted client session and prints what it produces at each stage:
 * construction and config loading, key registration, a stepped terrain level with decorations,
 * model baking and wrapping, rendering one row, walking a player over the first rise while
 * sampling the camera, toggling rendering, pressing config screen buttons, and logging out. main
 * fixes the order, and each stage depends on state left by the ones before it, such as loaded
 * configs, the client's level and player fields, and the wrapped model map. start, load, tick,
 * terrain, button, quad and y are public so the test Host can reuse them. The static frapi flag,
 * set from the arguments, decides which quad path render takes.
 */
package com.welravan.example;

import com.welravan.WelraVan;
import com.welravan.client.ClientEvents;
import com.welravan.client.ClientHooks;
import com.welravan.common.DecorKind;
import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.FieldParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.impl.client.indigo.renderer.render.BlockRenderContext;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Plays Forge and Minecraft around the mod: loads it, bakes plain models, builds a level from a heights profile and
 * drives the mod's own handlers. Arguments: [heights, e.g. 2,2,2,3,3,3] [decoration block id] [--frapi].
 */
public final class Example {
    /**
     * ROW is the z of the rendered row, and the walk uses ROW + 2. ROWS is how many z rows terrain
     * builds, so with 7 rows both z=3 and z=5 lie inside 0..6.
     */
    private static final int ROW = 3, ROWS = 7;
    /**
     * An anonymous RandomSource with no overrides is passed to every quad query. The plain models
     * from bake never read it.
     */
    private static final RandomSource RANDOM = new RandomSource() {};
    private static final IEventBus MOD_BUS = FMLJavaModLoadingContext.get().getModEventBus();
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Set once at the start of main, before render reads it.
     */
    private static boolean frapi;

    /**
     * The default profile 2,2,2,2,3,3,3,3 has one rise of one block, between x=3 and x=4.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        // List.remove(Object) returns whether the flag was present and takes it out of the list,
        // so the positional arguments shift down and --frapi can appear anywhere.
        frapi = rest.remove("--frapi");
        // A non-integer entry makes parseInt throw NumberFormatException. With no arguments the
        // default profile is used.
        int[] heights = Arrays.stream((rest.size() > 0 ? rest.get(0) : "2,2,2,2,3,3,3,3").split(",")).mapToInt(Integer::parseInt).toArray();
        Block decor = Blocks.ALL.get(ResourceLocation.m_135820_(rest.size() > 1 ? rest.get(1) : "minecraft:grass"));

        System.out.println("== 1. start: the mod is constructed and its configs load");
        // This must come first, because the params and runtime flags printed next are only set
        // once the configs have loaded.
        start();
        FieldParams p = SmoothRuntime.params();
        System.out.printf("params drop=%.2f raise=%.2f maxStep=%d minRegionSize=%d; collision deformed=%s; render=%s%n",
                p.drop, p.raise, p.maxStep, p.minRegionSize, SmoothRuntime.collisionEnabled(), SmoothRuntime.renderEnabled());
        System.out.println("decor shown: " + decorShown());

        System.out.println("== 2. key mappings");
        List<KeyMapping> keys = new ArrayList<>();
        // The list starts empty, and the mod's handler on the mod bus fills it.
        MOD_BUS.post(new RegisterKeyMappingsEvent(keys));
        keys.forEach(k -> System.out.println("registered " + k));

        System.out.println("== 3. level: column tops " + Arrays.toString(heights) + ", decoration " + decor.id());
        ClientLevel level = terrain(ROWS, heights);
        // A decoration is placed one block above the top of every even column. With the default
        // profile those are x=0, 2, 4 and 6 at y=3, 3, 4 and 4.
        for (int x = 0; x < heights.length; x += 2) level.m_7731_(new BlockPos(x, heights[x] + 1, ROW), decor.m_49966_(), 3);

        System.out.println("== 4. models baked and wrapped" + (frapi ? " (FRAPI loaded)" : ""));
        // The entry goes into ModList before the baking event is posted, so the mod's handlers see
        // FRAPI as loaded when they wrap models.
        if (frapi) ModList.get().add("fabric_renderer_api_v1");
        Map<ResourceLocation, BakedModel> models = new HashMap<>();
        for (Block block : Blocks.ALL.values()) {
            // Every block except the two excluded gets a plain model, keyed by its default state's
            // location, the same key render uses for lookup.
            if (block != Blocks.f_50016_ && block != Blocks.f_49990_) models.put(BlockModelShaper.m_110895_(block.m_49966_()), bake(block));
        }
        // Handlers may replace map values in place. The class count that follows is taken
        // afterwards so it shows which models were replaced.
        MOD_BUS.post(new ModelEvent.ModifyBakingResult(models));
        Map<String, Integer> byClass = new TreeMap<>();
        // The plain models are lambdas, whose classes are synthetic, so they count as "plain". Any
        // replacement counts under its simple class name.
        models.values().forEach(m -> byClass.merge(m.getClass().isSynthetic() ? "plain" : m.getClass().getSimpleName(), 1, Integer::sum));
        System.out.println("models by class: " + byClass);

        System.out.println("== 5. render of row z=" + ROW);
        render(level, models, heights);

        System.out.println("== 6. walking toward the first step on row z=" + (ROW + 2));
        // The loop that follows stops at the last column before the first rise. With the default
        // profile step ends at 3, because heights[4]=3 > heights[3]=2. With no rise at all it ends
        // on the last index.
        int step = 0;
        while (step + 1 < heights.length && heights[step + 1] <= heights[step]) step++;
        // The player starts at the centre of column step, one block above its top, in the middle
        // of row ROW + 2.
        LocalPlayer player = new LocalPlayer(level, step + 0.5, heights[Math.min(step, heights.length - 1)] + 1, ROW + 2.5);
        player.m_6853_(true);
        player.m_146922_(-90f); // mirando hacia +x
        // The player goes into the client before any tick, so the tick handlers find it.
        MC.f_91074_ = player;
        tick();
        System.out.printf("standing: step height %.2f%n", player.m_274421_());
        // The field is set between two ticks, so the two printed step heights compare before and
        // after.
        player.f_108618_.f_108567_ = 1f;
        tick();
        System.out.printf("walking toward x=%d: step height %.2f%n", step + 1, player.m_274421_());
        // This moves the player just past the rise, raising y by the rise. With the defaults that
        // is x=4.3 and y up by 1. If step is the last column, y is unchanged.
        player.m_6034_(step + 1.3, player.m_20186_() + (step + 1 < heights.length ? heights[step + 1] - heights[step] : 0), ROW + 2.5);
        tick();
        // Six frames with partial 0, 0.5, 0, 0.5 and so on. A tick follows every odd frame, so
        // each tick spans two frames. The camera y is read after setup and again after
        // ComputeCameraAngles, so the printed difference is only what the event's handlers added.
        for (int frame = 0; frame < 6; frame++) {
            float partial = (frame % 2) * 0.5f;
            MC.f_91063_.m_109153_().m_90575_(level, player, false, false, partial);
            double eye = MC.f_91063_.m_109153_().m_90583_().f_82480_;
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(MC.f_91063_.m_109153_(), partial));
            System.out.printf("frame %d: camera offset %.3f%n", frame, MC.f_91063_.m_109153_().m_90583_().f_82480_ - eye);
            if (frame % 2 == 1) tick();
        }

        System.out.println("== 7. toggle key");
        // Two presses, so the second returns rendering to where it started. The tick after each
        // click gives the mod's tick handler the chance to consume the press.
        for (int i = 0; i < 2; i++) {
            ClientHooks.TOGGLE.click();
            tick();
            System.out.println("render " + SmoothRuntime.renderEnabled() + ", chunk rebuilds " + MC.f_91060_.rebuilds);
            render(level, models, heights);
        }

        System.out.println("== 8. config screens");
        // The screen factory is the extension the mod registered. It is built with a null parent
        // screen and opened as the current screen.
        ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class);
        MC.m_91152_(factory.screenFunction().apply(MC, null));
        System.out.println("render: config " + SmoothConfig.CLIENT.renderEnabled.get() + ", runtime " + SmoothRuntime.renderEnabled());
        // Pressed twice, so the render setting is back at its start before the decor screen is
        // opened. The prints compare the config value with the runtime value.
        button("config.welravan.render").m_5691_();
        System.out.println("pressed render: config " + SmoothConfig.CLIENT.renderEnabled.get() + ", runtime " + SmoothRuntime.renderEnabled());
        button("config.welravan.render").m_5691_();
        button("config.welravan.decor.open").m_5691_();
        System.out.println("opened " + MC.f_91080_.getClass().getSimpleName() + "; decor shown: " + decorShown());
        button("config.welravan.decor.enabled").m_5691_();
        System.out.println("pressed enabled: decor shown: " + decorShown());

        System.out.println("== 9. logging out");
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        System.out.println("collision deformed: " + SmoothRuntime.collisionEnabled());
    }

    /**
     * A TreeMap keyed by the block path keeps the printed order stable from run to run.
     */
    private static String decorShown() {
        Map<String, DecorKind> shown = new TreeMap<>();
        for (Block b : List.of(Blocks.f_50034_, Blocks.f_50112_, Blocks.f_50072_, Blocks.f_271445_, Blocks.f_152543_, Blocks.f_50069_))
            shown.put(b.id().m_135815_(), SmoothRuntime.decorKindIfActive(b.m_49966_()));
        return shown.toString();
    }

    /** Constructs the mod as FML does, subscribes its event classes and loads its configs. */
    public static void start() throws ReflectiveOperationException {
        // Construction must come before the configs loop, because the mod registers its configs
        // while it is constructed.
        FMLJavaModLoadingContext.constructMod(WelraVan.class);
        MOD_BUS.register(ClientEvents.ModBus.class);
        MinecraftForge.EVENT_BUS.register(ClientEvents.ForgeBus.class);
        ModLoadingContext.get().configs().forEach(Example::load);
    }

    /** Loads (or reloads) a config and tells the mod, as Forge does. */
    public static void load(ModConfig config) {
        // The spec is marked loaded before Loading is posted. The same path serves reloads, which
        // the tests use after editing values.
        config.getSpec().setLoaded(true);
        MOD_BUS.post(new ModConfigEvent.Loading(config));
    }

    /** One client tick, start and end. */
    public static void tick() {
        // START and END are posted in that order, so one call makes one full tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Grass-topped dirt columns with the given top y along x, for z in 0..rows-1; it becomes the client's level. */
    public static ClientLevel terrain(int rows, int... tops) {
        // Each column gets dirt from y=0 to top-1 and grass at top. For example, tops 0 gives just
        // grass at y=0.
        ClientLevel level = new ClientLevel();
        for (int x = 0; x < tops.length; x++) {
            for (int z = 0; z < rows; z++) {
                for (int y = 0; y < tops[x]; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50493_.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, tops[x], z), Blocks.f_50440_.m_49966_(), 3);
            }
        }
        // Setting the client's level here is what lets ClientHooks.remeshAll rebuild.
        MC.f_91073_ = level;
        return level;
    }

    /** The open screen's button with this message. */
    public static AbstractButton button(String message) {
        // Every child of the open screen is cast, so a child that is not a button throws
        // ClassCastException. A message that matches nothing throws NoSuchElementException.
        return MC.f_91080_.m_6702_().stream().map(AbstractButton.class::cast)
                .filter(b -> b.m_6035_().getString().equals(message)).findFirst().orElseThrow();
    }

    /** Draws the top block and the decoration of each column of the row as the chunk renderer asks for them. */
    private static void render(ClientLevel level, Map<ResourceLocation, BakedModel> models, int[] heights) {
        // For each column, dy 0 is the top block and dy 1 the decoration above it.
        for (int x = 0; x < heights.length; x++) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos pos = new BlockPos(x, heights[x] + dy, ROW);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) continue;
                BakedModel model = models.get(BlockModelShaper.m_110895_(state));
                List<BakedQuad> quads = new ArrayList<>();
                // With FRAPI the quads are whatever the model emits into the context. Otherwise
                // model data is fetched first and only the unculled (null side) and UP lists are
                // gathered.
                if (frapi) {
                    BlockRenderContext context = new BlockRenderContext();
                    model.emitBlockQuads(level, state, pos, () -> RANDOM, context);
                    quads = context.emitted;
                } else {
                    ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
                    for (Direction side : new Direction[]{null, Direction.UP}) quads.addAll(model.getQuads(state, side, RANDOM, data, null));
                }
                StringBuilder line = new StringBuilder(String.format("x=%d %s:", x, state.m_60734_().id().m_135815_()));
                for (BakedQuad q : quads) {
                    // On the top block only UP-facing quads are printed. Decoration quads are all
                    // printed.
                    if (dy == 0 && q.m_111306_() != Direction.UP) continue;
                    line.append(" [");
                    // Each quad prints its four vertex heights in world y, using Locale.ROOT so
                    // the separator is a dot. For example, a flat top on a column with top 2
                    // prints [3.000 3.000 3.000 3.000].
                    for (int i = 0; i < 4; i++) line.append(String.format(Locale.ROOT, i == 0 ? "%.3f" : " %.3f",
                            pos.m_123342_() + y(q, i)));
                    line.append("]");
                }
                System.out.println(line);
            }
        }
    }

    /** A plain model: cube faces for full blocks, crossed quads for plants, a thin slab for carpets. */
    private static BakedModel bake(Block block) {
        // Plants get two diagonal crossed quads. Carpets and blocks whose collision equals the
        // full-cube shape get six faces. Any other block gets an empty model.
        Map<Direction, List<BakedQuad>> byFace = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        if (block instanceof BushBlock) {
            unculled.add(quad(Direction.NORTH, new float[][]{{0, 1, 0}, {0, 0, 0}, {1, 0, 1}, {1, 1, 1}}));
            unculled.add(quad(Direction.EAST, new float[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 0}, {1, 1, 0}}));
        } else if (block instanceof CarpetBlock || block.collision() == Shapes.m_83144_()) {
            float top = block instanceof CarpetBlock ? 1 / 16f : 1f;
            // Each entry holds four x y z digit triples, one per vertex, indexed by Direction
            // ordinal. For example, entry 1, UP, has y digit 1 throughout, a top face. For carpets
            // each y is scaled by 1/16, so "010" becomes (0, 0.0625, 0).
            String[] corners = {"001 000 100 101", "010 011 111 110", "110 100 000 010", "011 001 101 111", "010 000 001 011", "111 101 100 110"};
            for (Direction d : Direction.values()) {
                float[][] v = new float[4][3];
                String[] c = corners[d.ordinal()].split(" ");
                for (int i = 0; i < 4; i++) v[i] = new float[]{c[i].charAt(0) - '0', (c[i].charAt(1) - '0') * top, c[i].charAt(2) - '0'};
                (block instanceof CarpetBlock ? unculled : byFace.computeIfAbsent(d, k -> new ArrayList<>())).add(quad(d, v));
            }
        }
        // An unculled query (side null) returns the plant or carpet quads. A face query returns
        // that face's quad for full blocks, and an empty list otherwise.
        return (state, side, rand, data, renderType) -> side == null ? unculled : byFace.getOrDefault(side, List.of());
    }

    /** A vertex's y within its block. */
    public static float y(BakedQuad q, int vertex) {
        // Reads the y float, one past the position offset of that vertex.
        return Float.intBitsToFloat(q.m_111303_()[vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + 1]);
    }

    /** A quad in Forge's block format: white, uv 0..1, the face's normal. */
    public static BakedQuad quad(Direction dir, float[][] pos) {
        // Positions and uv are stored as raw float bits and the colour as all ones. The normal
        // packs three values, each times 127 and masked to its low byte, into bits 0-7, 8-15 and
        // 16-23. For example, -1 gives 0x81, and (0,1,0) gives 0x7F00.
        int[] v = new int[4 * IQuadTransformer.STRIDE];
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            int b = i * IQuadTransformer.STRIDE;
            for (int k = 0; k < 3; k++) v[b + IQuadTransformer.POSITION + k] = Float.floatToRawIntBits(pos[i][k]);
            v[b + IQuadTransformer.COLOR] = 0xFFFFFFFF;
            v[b + IQuadTransformer.UV0] = Float.floatToRawIntBits(uv[i][0]);
            v[b + IQuadTransformer.UV0 + 1] = Float.floatToRawIntBits(uv[i][1]);
            v[b + IQuadTransformer.NORMAL] = (dir.m_122429_() * 127 & 0xFF) | (dir.m_122430_() * 127 & 0xFF) << 8 | (dir.m_122431_() * 127 & 0xFF) << 16;
        }
        return new BakedQuad(v, -1, dir, null, true, true);
    }
}
