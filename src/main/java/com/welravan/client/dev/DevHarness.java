/*
 * Runs an automated client test session as a state machine that advances one step per call to
 * tick. It waits for the title screen, optionally enables resource packs, and creates a flat
 * creative world. It then builds terrain test sites on the integrated server and takes a pair of
 * screenshots per camera view, one with the smooth render on and one with it off, comparing the
 * two for sky showing through. After that it exercises the config screens, scripts forward walks
 * under each collision mode with collision benchmarks, and closes the game. All progress lives in
 * static fields (stage, sub, timer, view, walk) that only tick and its helpers change, so tick
 * must be called once per client tick on the client thread. World edits are queued to the server
 * thread with server.execute, while camera reads and screenshots happen on the client.
 */
package com.welravan.client.dev;

import com.mojang.blaze3d.platform.NativeImage;
import com.welravan.WelraVan;
import com.welravan.client.ClientHooks;
import com.welravan.client.SmoothConfigScreen;
import com.welravan.client.SmoothDecorScreen;
import com.welravan.client.StepAssist;
import com.welravan.common.SmoothRuntime;
import com.welravan.core.CornerPack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Instrumento de desarrollo: crea un mundo plano, construye escenas de
 * prueba, captura comparativas deformada/normal de cada vista, prueba las
 * pantallas de configuracion y mide caminatas y colisiones. Solo se activa
 * con -Dwelravan.devharness=true.
 */
public final class DevHarness {
    /**
     * Read once when the class loads, through Boolean.getBoolean, so the property must be set on
     * the JVM command line; changing it later has no effect.
     */
    private static final boolean ENABLED = Boolean.getBoolean("welravan.devharness");
    /**
     * Null when the property is absent. A non-null value lengthens the settle time, sets a later
     * time of day, enables the mid-step capture during walks, and is written into that capture's
     * file name.
     */
    private static final String SHADER =
            System.getProperty("welravan.devharness.shader");
    /**
     * Set after the first mid-step capture, so at most one such capture is taken in a whole run.
     */
    private static boolean midStepShot;

    /**
     * Height offsets from the terrain functions are added to G, so a height of 0 puts the top
     * block at y = G and a player standing on the plain has feet at G + 1.
     */
    private static final int G = -61; // suelo base (y del bloque)
    /**
     * Minimum number of ticks settled() waits before a screenshot: 400 when packs are requested,
     * 100 with a shader, 60 otherwise. The packs check comes first, so it wins when both
     * properties are set.
     */
    private static final int SETTLE_TICKS =
            !System.getProperty("welravan.devharness.packs", "").isBlank() ? 400
                    : SHADER != null ? 100 : 60;
    /**
     * Counted against totalTicks across all stages; at the standard 20 ticks per second, 48000
     * ticks is 40 minutes before the game is closed regardless of progress.
     */
    private static final int TIMEOUT_TICKS = 48_000;

    /**
     * tick dispatches on this value; the stages run strictly in declaration order, except that a
     * filtered shot run jumps from SHOTS straight to DONE.
     */
    private enum Stage { WAIT_TITLE, WAIT_WORLD, BUILD, SHOTS, CONFIG, WALKS, DONE }

    // Vistas de camara: posicion del ojo y punto al que se mira.
    private record View(String name, double x, double y, double z,
                        double tx, double ty, double tz) { }
    /**
     * Each entry gives an eye position and a look-at point, and place() turns them into yaw and
     * pitch. Views a_ to f_ aim at the numbered sites built in buildScenes (for example
     * b_escalera45 looks toward z = 32, inside site B at z 24 to 39). The h_ views all sit over
     * the noise zone at x 60 to 139, z 0 to 79. Names double as screenshot file names and as the
     * target of the VIEW_FILTER prefix match.
     */
    private static final List<View> VIEWS = List.of(
            new View("a_ladera_amplia",  -8, G + 13, -9, 15, G + 4, 8),
            new View("a_ladera_frente",  -5, G + 3.5, 8, 10, G + 3, 8),
            new View("a_ladera_cerca",    4, G + 5, 2, 10, G + 2, 10),
            new View("b_escalera45",     -6, G + 8, 18, 8, G + 3, 32),
            new View("c_acantilado",     -5, G + 9, 42, 12, G + 2, 56),
            new View("d_colina",         -2, G + 13, 66, 12, G + 3, 84),
            new View("d_colina_baja",     0, G + 3, 76, 12, G + 3, 84),
            new View("d_colina_cenital", 12.5, G + 22, 76, 12.5, G + 3, 84.5),
            new View("e_irregular",      -4, G + 7, 104, 12, G, 116),
            new View("f_ctm_andesita_terracota", -4, G + 9, 125, 12, G + 3, 136),
            new View("f_ctm_cerca",       3, G + 4, 131, 9, G + 3, 136),
            new View("h_1",  70, G + 16, 8, 100, G + 2, 40),
            new View("h_2", 130, G + 14, 10, 95, G + 1, 45),
            new View("h_3", 100, G + 18, 75, 95, G, 30),
            new View("h_4",  85, G + 13, 30, 100, G + 6, 40),
            new View("h_5", 115, G + 14, 55, 95, G + 4, 35),
            new View("h_6", 100, G + 45, 40, 100.5, G, 40),
            new View("h_7",  78, G + 13, 20, 96, G + 5, 36),
            new View("h_8", 122, G + 13, 62, 100, G + 5, 40),
            new View("h_9",  92, G + 8, 26, 96, G + 4, 34),
            new View("h_10", 108, G + 9, 48, 104, G + 5, 42),
            new View("h_11",  78, G + 7, 12, 84, G + 3, 22),
            new View("h_12", 124, G + 8, 30, 118, G + 4, 38));

    // Por defecto se hace todo; con -Dwelravan.devharness.views=prefijo
    // solo las vistas cuyo nombre empieza por el, y al acabar cierra el
    // juego (las corridas parciales no pasan al menu de configuracion).
    private static final String VIEW_FILTER =
            System.getProperty("welravan.devharness.views", "");

    // Caminatas hacia +x: escalera45 en el sitio B, ladera en el sitio A,
    // acantilado3 en los escalones del sitio C.
    private record Walk(String name, boolean deformed, boolean autoStep,
                        double x, double z, int ticks) { }
    /**
     * Each walk is teleported to (x, -60, z), which is G + 1, faces yaw -90, and holds the
     * scripted input for the given number of ticks. deformed selects the collision mode and
     * autoStep is handed to StepAssist. Walks with deformed set also run collisionBench when they
     * end.
     */
    private static final List<Walk> WALKS = List.of(
            new Walk("escalera45", false, false, 1.5, 32.5, 70),
            new Walk("escalera45", false, true,  1.5, 32.5, 70),
            new Walk("escalera45", true,  false, 1.5, 32.5, 70),
            new Walk("escalera45", true,  true,  1.5, 32.5, 70),
            new Walk("ladera",     false, false, -2.5, 8.5, 70),
            new Walk("ladera",     false, true,  -2.5, 8.5, 70),
            new Walk("ladera",     true,  true,  -2.5, 8.5, 70),
            new Walk("acantilado3", false, true, 6.5, 56.5, 50));

    /**
     * Largest absolute change in camera y between two consecutive ticks of the current walk.
     */
    private static double maxCamJump;
    /**
     * Same as maxCamJump but for the player's y position.
     */
    private static double maxPlayerJump;
    /**
     * Camera y from the previous tick, updated at the end of each walk tick.
     */
    private static double prevCamY;
    private static double prevPlayerY;
    private static double frameRise;   // mayor subida por fotograma
    private static double frameDrop;   // mayor bajada por fotograma (debe ser ~0)
    /**
     * NaN means no frame has been seen yet, so the first probe call only records a baseline and
     * measures nothing.
     */
    private static double framePrev = Double.NaN;
    private static double frameRiseMs; // duracion del fotograma con la mayor subida
    private static double frameMaxMs;  // fotograma mas largo de la caminata
    private static long frameNanos;    // instante del ultimo fotograma
    /**
     * Number of frames the camera probe saw during the current walk.
     */
    private static int frames;
    /**
     * Swapped in for the player's input during each walk and swapped back when it ends. Every
     * update writes the same fixed values: one flag true, the other five flags false, and the two
     * float fields set to 1 and 0. Because nothing depends on real keys, walks are reproducible.
     */
    private static final Input FORWARD = new Input() {
        @Override
        public void m_214106_(boolean sneaking, float sneakSpeed) {
            f_108568_ = true;
            f_108573_ = false;
            f_108572_ = false;
            f_108571_ = false;
            f_108570_ = false;
            f_108569_ = false;
            f_108567_ = 1.0F;
            f_108566_ = 0.0F;
        }
    };
    /**
     * Index into WALKS; once it reaches WALKS.size(), walks() waits 20 ticks and closes the game.
     */
    private static int walk;
    /**
     * The player's own input, kept so it can be put back when the walk finishes.
     */
    private static Input savedInput;
    /**
     * Player y at the moment the scripted input starts, used to report how far the walk climbed.
     */
    private static double startY;

    private static Stage stage = Stage.WAIT_TITLE;
    /**
     * Tick counter within the current sub-step; every transition resets it to 0.
     */
    private static int timer;
    /**
     * Counts every tick since the harness became active, including waiting ticks, and drives the
     * timeout.
     */
    private static int totalTicks;
    /**
     * Index into VIEWS for the SHOTS stage.
     */
    private static int view;
    private static int sub; // paso dentro de la etapa actual

    private DevHarness() { }

    /**
     * Entry point, expected once per client tick. It does nothing when disabled or finished, keeps
     * the world unpaused, enforces the timeout, then runs the current stage. Stages advance only
     * by changing the static fields, so a stage's work spreads over many calls.
     */
    public static void tick() {
        if (!ENABLED || stage == Stage.DONE) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Sin foco el menu de pausa aparece solo y congela el mundo de
        // prueba; en el harness nunca se pausa.
        mc.f_91066_.f_92126_ = false;
        // Any pause screen that appears is closed on every tick, so the test world keeps running.
        if (mc.f_91080_ instanceof PauseScreen) {
            mc.m_91152_(null);
        }
        // Checked before the stage switch, so a run stuck in any stage still shuts down.
        if (++totalTicks > TIMEOUT_TICKS) {
            WelraVan.LOGGER.error("[devharness] timeout, cerrando");
            stage = Stage.DONE;
            mc.m_91395_();
            return;
        }
        switch (stage) {
            case WAIT_TITLE -> {
                // While m_91265_ returns non-null, no screen is open, or the title screen is up,
                // this branch only waits. The world is created only when the title screen shows,
                // m_91265_ is null and selectPacks reports ready. The first selectPacks call that
                // reloads packs returns false, so world creation slips to a later tick.
                if (mc.m_91265_() != null || mc.f_91080_ == null || mc.f_91080_ instanceof TitleScreen) {
                    if (mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null && selectPacks(mc)) {
                        createWorld(mc);
                        stage = Stage.WAIT_WORLD;
                        timer = 0;
                    }
                    return;
                }
                // With the pre-increment, messages appear on timer values 1, 101, 201 and so on,
                // one every 100 ticks.
                if (++timer % 100 == 1) {
                    WelraVan.LOGGER.info("[devharness] esperando el titulo; pantalla actual: {}",
                            mc.f_91080_.getClass().getName());
                }
                // After more than 200 ticks on an unexpected screen, the title screen is forced
                // and the count starts over.
                if (timer > 200) { // se fuerza la pantalla de titulo
                    mc.m_91152_(new TitleScreen());
                    timer = 0;
                }
            }
            case WAIT_WORLD -> {
                // timer only advances while the world, player and server exist and no screen is
                // open. It is not reset when that stops being true, so the 40 ticks need not be
                // consecutive.
                if (mc.f_91073_ != null && mc.f_91074_ != null
                        && mc.m_91092_() != null && mc.f_91080_ == null) {
                    if (++timer > 40) {
                        mc.f_91066_.f_92062_ = true; // sin interfaz en las capturas
                        // Only queues work on the server thread. The BUILD stage then waits
                        // another 40 ticks so the changes reach the client before diagnostics read
                        // them.
                        buildScenes(mc.m_91092_());
                        stage = Stage.BUILD;
                        timer = 0;
                    }
                }
            }
            case BUILD -> {
                if (++timer > 40) {
                    // Runs once, after BUILD's 40 ticks, and reads the client level at fixed cells
                    // of sites A, B and C.
                    logDiagnostics(mc);
                    stage = Stage.SHOTS;
                    timer = 0;
                    view = 0;
                    sub = 0;
                }
            }
            case SHOTS -> shots(mc);
            case CONFIG -> configScreen(mc);
            case WALKS -> walks(mc);
            default -> { }
        }
    }

    // Pantalla de configuracion que se prueba; publica para poder sustituirla.
    public static java.util.function.Function<Screen, Screen> configScreen =
            SmoothConfigScreen::new;
    /**
     * Makes selectPacks do its work only on the first call; every later call returns true
     * immediately.
     */
    private static boolean packsDone;
    /**
     * Framebuffer copy from the render-on capture, kept from shots sub-step 1 to sub-step 2 for
     * the hole comparison, and closed there.
     */
    private static NativeImage lastOn;

    // Activa los paquetes pedidos (solo con -Dwelravan.devharness.packs)
    // antes de crear el mundo; recargar los paquetes recarga las texturas, asi
    // que el mundo se crea ya con el paquete activo. Devuelve true cuando los
    // paquetes estan aplicados (o no pedidos).
    private static boolean selectPacks(Minecraft mc) {
        // Once the first call has requested a reload, the next call lands here and reports ready,
        // so world creation goes ahead on a later title-screen tick.
        if (packsDone) {
            return true;
        }
        packsDone = true;
        String prop = System.getProperty("welravan.devharness.packs", "");
        if (prop.isBlank()) {
            return true;
        }
        PackRepository repo = mc.m_91099_();
        repo.m_10506_();
        List<String> wanted = new ArrayList<>();
        // The property is split on commas and each piece is trimmed. Ids that m_10507_ does not
        // return are logged and left out, so a list with only unknown ids ends up empty.
        for (String id : prop.split(",")) {
            id = id.trim();
            if (repo.m_10507_(id) != null) {
                wanted.add(id);
            } else {
                WelraVan.LOGGER.warn("[devharness] pack no encontrado: {}", id);
            }
        }
        WelraVan.LOGGER.info("[devharness] packs activos: {}", wanted);
        // If everything requested is already in the active set, no reload is needed and the world
        // can be created on this same tick.
        if (repo.m_10523_().containsAll(wanted)) {
            return true;
        }
        // Returns false so WAIT_TITLE keeps waiting while the new pack set takes effect.
        repo.m_10509_(wanted);
        mc.f_91066_.m_274546_(repo);
        return false;
    }

    private static void createWorld(Minecraft mc) {
        // The millisecond timestamp makes each run create a fresh world rather than reuse one from
        // an earlier run.
        String name = "smoothtest_" + System.currentTimeMillis();
        GameRules rules = new GameRules();
        LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false,
                Difficulty.PEACEFUL, true, rules, WorldDataConfiguration.f_244649_);
        WelraVan.LOGGER.info("[devharness] creando mundo plano {} (shader: {})", name, SHADER);
        // Fixed seed 12345 and the preset taken from the registry make every run start from the
        // same base plain that G assumes.
        mc.m_231466_().m_233157_(name, settings,
                new WorldOptions(12345L, false, false),
                access -> access.m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
    }

    /**
     * All edits run as one task on the server thread, in order. Sites are laid out along z: A 0 to
     * 15, B 24 to 39, C 48 to 63, D 68 to 100, E 108 to 123, F 128 to 143, plus the noise zone at
     * x 60 to 139, z 0 to 79. Flora must come after the noise terrain because it checks for air
     * above the top block. The height lambdas return offsets from G; for example site A gives x /
     * 3, so at x = 7 the top block is at G + 2.
     */
    private static void buildScenes(IntegratedServer server) {
        server.execute(() -> {
            ServerLevel level = server.m_129783_();
            level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, server); // sin ciclo dia/noche
            level.m_46469_().m_46170_(GameRules.f_46150_).m_46246_(false, server); // sin clima
            level.m_8615_(SHADER != null ? 9500L : 6000L); // mediodia (algo mas tarde con shader)
            // Sitio A: ladera suave (un bloque cada tres)
            region(level, 0, 30, 0, 15, (x, z) -> x / 3);
            // Sitio B: escalera de 45 grados de 8 bloques
            region(level, 0, 20, 24, 39, (x, z) -> Math.max(0, Math.min(8, x - 4)));
            // Sitio C: escalones de 1, 3 y 6 hacia +x
            region(level, 0, 20, 48, 63, (x, z) -> x < 6 ? 0 : x < 10 ? 1 : x < 14 ? 3 : 6);
            // Sitio D: colina conica centrada en (12, 84)
            region(level, -4, 28, 68, 100, (x, z) -> {
                // Cone height is round(6 - d / 1.6), clamped at 0. At the centre it is 6; at d =
                // 4.8 it is 3; past d = 8.8 it rounds to 0. That leaves a flat rim inside the
                // region's 16-block reach around the centre.
                double d = Math.sqrt((x - 12) * (x - 12) + (z - 84) * (z - 84));
                return (int) Math.max(0, Math.round(6.0 - d / 1.6));
            });
            // Sitio E: terreno irregular
            region(level, 0, 20, 108, 123, (x, z) -> {
                // The cases are checked in order, so the pillar and the wall take priority over
                // the alternating steps.
                if (x == 4 && z == 112) {
                    return 1; // un pilar
                }
                if (z == 121 && x >= 10) {
                    return 1; // un tabique
                }
                // x % 2 gives height 1 on odd x and 0 on even x, so each step up is followed by a
                // step down; for x >= 10 the value is never negative.
                if (x >= 10 && z <= 115) {
                    return x % 2; // escalones alternos
                }
                return 0;
            });
            // Sitio E: hueco de 1x1
            level.m_7731_(new BlockPos(6, G, 119), Blocks.f_50016_.m_49966_(), 18);

            // Zona naturalista (x 60-139, z 0-79): terreno de ruido con agua,
            // arena, arboles y vegetacion.
            buildNoisyTerrain(level, 60, 139, 0, 79);
            // Runs after buildNoisyTerrain because it reads the block above each top to decide
            // where to plant.
            buildFlora(level, 60, 139, 0, 79);

            // Sitio F: rampas de un solo material (z 128-135 y z 136-143)
            // para probar texturas conectadas.
            region(level, 0, 24, 128, 135, (x, z) -> x / 2,
                    Blocks.f_50334_.m_49966_(), Blocks.f_50334_.m_49966_());
            // Same ramp shape as the previous call, x / 2, reaching 12 at x = 24, but each call
            // uses a single block state for both top and fill so every visible face is one
            // material.
            region(level, 0, 24, 136, 143, (x, z) -> x / 2,
                    Blocks.f_50299_.m_49966_(), Blocks.f_50299_.m_49966_());

            // Flying keeps players from falling while the shot views teleport them around; walks()
            // turns flying off again before each walk.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_150110_().f_35935_ = true; // volando
                p.m_6885_();
            }
            WelraVan.LOGGER.info("[devharness] escenas construidas");
        });
    }

    // Rellena un sitio de pruebas con la altura dada sobre la llanura.
    private static void region(ServerLevel level, int x0, int x1, int z0, int z1,
                               IntBinaryOperator h) {
        // Grass-topped columns over dirt, the default for sites A to E.
        region(level, x0, x1, z0, z1, h,
                Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());
    }

    // Ruido determinista por posicion (hash entero + interpolacion suave)
    private static double hash01(int x, int z, long seed) {
        // Multiplies the int coordinates by two 64-bit constants (after widening to long), mixes
        // them with the seed, then scrambles with xor-shifts and a multiply. The top 53 bits are
        // scaled by 2^53, giving a value in [0, 1) that depends only on x, z and seed.
        long k = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        k ^= k >>> 33;
        k *= 0xFF51AFD7ED558CCDL;
        k ^= k >>> 33;
        return (k >>> 11) / (double) (1L << 53);
    }

    private static double valueNoise(double x, double z, long seed) {
        // Math.floor rather than a cast, so negative coordinates still round down to the lower
        // cell corner.
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        // Suavizado de Hermite
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash01(x0, z0, seed);
        double b = hash01(x0 + 1, z0, seed);
        double c = hash01(x0, z0 + 1, seed);
        double d = hash01(x0 + 1, z0 + 1, seed);
        // Expanded bilinear blend of the four corner hashes: at fx = fz = 0 it gives a, at fx = 1,
        // fz = 0 it gives b. The result stays within [0, 1).
        return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
    }

    private static double fbm(double x, double z, long seed) {
        double v = 0, amp = 1, freq = 1, tot = 0;
        for (int o = 0; o < 4; o++) {
            v += amp * valueNoise(x * freq, z * freq, seed + o * 77L);
            tot += amp;
            amp *= 0.5;
            freq *= 2.0;
        }
        return v / tot;
    }

    private static int noisyHeight(int x, int z) {
        // Three scales weighted 0.62 + 0.30 + 0.08 = 1.0, so n is in [0, 1).
        double n = valueNoise(x / 20.0, z / 20.0, 4242) * 0.62
                + valueNoise(x / 8.0, z / 8.0, 4243) * 0.30
                + valueNoise(x / 3.0, z / 3.0, 4244) * 0.08;
        // Maps n to floor(-3 + 14n), a range of -3 to 10; for example n = 0.5 gives 4.
        int h = (int) Math.floor(-3 + n * 14);
        // Adds 2 where a separate coarse noise exceeds 0.80, so the highest height is 12.
        if (valueNoise(x / 10.0, z / 10.0, 99) > 0.80) {
            h += 2;
        }
        return h;
    }

    // Terreno de ruido con agua y arena en lo bajo y arboles sueltos; todo
    // determinista por columna.
    private static void buildNoisyTerrain(ServerLevel level, int x0, int x1, int z0, int z1) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState sand = Blocks.f_49992_.m_49966_();
        BlockState water = Blocks.f_49990_.m_49966_();
        // One block below G, so water shows only where the top is below -62, which means
        // noisyHeight returns -2 or -3. Example: h = -3 puts sand at -64 and water at -63 and -62.
        int waterLevel = -62; // nivel del agua
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int top = G + noisyHeight(x, z);
                // Any column whose top is at or below the plain uses sand for both top and fill,
                // including dry ones at exactly G.
                boolean beach = top <= G; // orilla: arena bajo el agua
                // Writes from G - 2 up to -45, which is G + 16. Anything above the new top in that
                // range becomes water or air, and blocks below G - 2 are left as they were.
                for (int y = G - 2; y <= waterLevel + 17; y++) {
                    BlockState s;
                    if (y < top - 3) {
                        s = Blocks.f_50069_.m_49966_();
                    } else if (y < top) {
                        s = beach ? sand : dirt;
                    } else if (y == top) {
                        s = beach ? sand : grass;
                    } else if (y <= waterLevel) {
                        s = water;
                    } else {
                        s = air;
                    }
                    // One mutable position is reused for every write instead of allocating a
                    // BlockPos per block.
                    level.m_7731_(pos.m_122178_(x, y, z), s, 18);
                }
            }
        }
        // Arboles sueltos lejos del borde: tronco de 5 y copa de hojas
        // persistentes.
        for (int x = x0 + 4; x <= x1 - 4; x++) {
            // The 4-block margin keeps the radius-2 canopy from spilling past the zone edge.
            for (int z = z0 + 4; z <= z1 - 4; z++) {
                int top = G + noisyHeight(x, z);
                // Trees skip low or shore columns (top at or below G + 1). Elsewhere a tree grows
                // only where the column hash is at most 0.012, about 1.2 percent of columns. Each
                // column's hash is independent, so neighbouring trees are possible.
                if (top <= G + 1 || hash01(x, z, 777) > 0.012) {
                    continue;
                }
                for (int y = 1; y <= 5; y++) {
                    level.m_7731_(pos.m_122178_(x, top + y, z), Blocks.f_49999_.m_49966_(), 18);
                }
                // The property is set to true so that, per the comment above, these leaves are
                // persistent and stay after placement.
                BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        for (int dy = 3; dy <= 6; dy++) {
                            // Leaf layers use Manhattan distance from the trunk. Layers 3 and 4
                            // allow r <= 3, which within the 5x5 footprint drops only the four
                            // corners (r = 4). Layers 5 and 6 form a diamond with r <= 2.
                            int r = Math.abs(dx) + Math.abs(dz);
                            if (dy < 5 ? r <= 3 : r <= 2) {
                                // The trunk occupies dy 1 to 5, so leaves skip its centre cell up
                                // to dy 5; dy 6 gets a leaf that caps the trunk.
                                if (dx == 0 && dz == 0 && dy <= 5) {
                                    continue; // hueco del tronco
                                }
                                level.m_7731_(pos.m_122178_(x + dx, top + dy, z + dz), leaves, 18);
                            }
                        }
                    }
                }
            }
        }
    }

    // Vegetacion sobre el terreno seco, elegida por hash de la columna.
    private static void buildFlora(ServerLevel level, int x0, int x1, int z0, int z1) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState[] flowers = {
                Blocks.f_50112_.m_49966_(),
                Blocks.f_50111_.m_49966_(),
                Blocks.f_50115_.m_49966_(),
                Blocks.f_50121_.m_49966_(),
        };
        // A one-column margin inside the zone edges.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            for (int z = z0 + 1; z <= z1 - 1; z++) {
                int top = G + noisyHeight(x, z);
                if (top <= G) {
                    continue; // no se planta vegetacion en la orilla
                }
                pos.m_122178_(x, top + 1, z);
                // Skips cells that are not air, such as tree trunks placed earlier.
                if (!level.m_8055_(pos).m_60795_()) {
                    continue;
                }
                // The bands of r give about 22 percent grass, 8, 10 (flowers), 3, 5, 6 and 4
                // percent for the single blocks, 4 percent for the two-block plant, and the
                // remaining 38 percent left bare.
                double r = hash01(x, z, 31337);
                BlockState put;
                if (r < 0.22) {
                    put = Blocks.f_50034_.m_49966_(); // pasto
                } else if (r < 0.30) {
                    put = Blocks.f_50035_.m_49966_();
                } else if (r < 0.40) {
                    // A second hash with a different seed picks the flower, so the choice of
                    // flower is independent of whether a flower is placed.
                    put = flowers[(int) (hash01(x, z, 9) * flowers.length) % flowers.length];
                } else if (r < 0.43) {
                    put = Blocks.f_50072_.m_49966_();
                } else if (r < 0.48) {
                    put = Blocks.f_271445_.m_49966_();
                } else if (r < 0.54) {
                    put = Blocks.f_152543_.m_49966_();
                } else if (r < 0.58) {
                    put = Blocks.f_50125_.m_49966_();
                } else if (r < 0.62) {
                    // The two-block plant writes its lower half here and its upper half one block
                    // higher; only the lower cell was checked for air.
                    level.m_7731_(pos, Blocks.f_50359_.m_49966_()
                            .m_61124_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_,
                                    net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER), 18);
                    level.m_7731_(pos.m_7494_(), Blocks.f_50359_.m_49966_()
                            .m_61124_(net.minecraft.world.level.block.DoublePlantBlock.f_52858_,
                                    net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), 18);
                    continue;
                } else {
                    continue;
                }
                level.m_7731_(pos, put, 18);
            }
        }
    }

    /**
     * Rewrites each column from G up to G + 12: fill below the top, the grass state at the top,
     * air above, clearing leftovers from earlier runs over the same ground. Heights must stay
     * within 0 to 12; every site here does, with site F reaching 12 at x = 24.
     */
    private static void region(ServerLevel level, int x0, int x1, int z0, int z1,
                               IntBinaryOperator h, BlockState grass, BlockState dirt) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int top = G + h.applyAsInt(x, z);
                for (int y = G; y <= G + 12; y++) { // aire sobre cada columna
                    BlockState s = y < top ? dirt : y == top ? grass : air;
                    level.m_7731_(pos.m_122178_(x, y, z), s, 18);
                }
            }
        }
    }

    /**
     * Three sub-steps per view: set up with the render on, capture on, then capture off and
     * compare. The two captures share a camera position, so their pixels line up.
     */
    private static void shots(Minecraft mc) {
        // Filtered-out views are skipped only at sub-step 0, so a view already in progress is
        // never abandoned halfway.
        while (sub == 0 && view < VIEWS.size() && !VIEW_FILTER.isEmpty()
                && !VIEWS.get(view).name().startsWith(VIEW_FILTER)) {
            view++;
        }
        // A filtered run ends the game here. A full run moves on to CONFIG.
        if (view >= VIEWS.size()) {
            if (!VIEW_FILTER.isEmpty()) {
                WelraVan.LOGGER.info("[devharness] terminado (solo vistas {}*), cerrando", VIEW_FILTER);
                stage = Stage.DONE;
                mc.m_91395_();
                return;
            }
            stage = Stage.CONFIG;
            sub = 0;
            timer = 0;
            return;
        }
        View v = VIEWS.get(view);
        switch (sub) {
            case 0 -> {
                // Repeated every tick in sub-steps 1 and 2, because the teleport is queued on the
                // server and the camera must not drift between the two captures.
                place(mc, v);
                setRender(true);
                // Rebuilds chunk meshes so the next capture actually shows the new render setting
                // rather than stale meshes.
                ClientHooks.remeshAll();
                timer = 0;
                sub = 1;
            }
            case 1 -> {
                place(mc, v);
                if (settled(mc)) {
                    // grab writes the file, and a separate framebuffer copy is kept in memory for
                    // holeCheck in the next sub-step.
                    grab(mc, "st_" + v.name() + "_on.png");
                    lastOn = Screenshot.m_92279_(mc.m_91385_());
                    setRender(false);
                    ClientHooks.remeshAll();
                    timer = 0;
                    sub = 2;
                }
            }
            case 2 -> {
                place(mc, v);
                if (settled(mc)) {
                    grab(mc, "st_" + v.name() + "_off.png");
                    // The off image is closed automatically by try-with-resources; lastOn was
                    // created in sub-step 1, so it is closed by hand.
                    try (NativeImage off = Screenshot.m_92279_(mc.m_91385_())) {
                        holeCheck(mc, v.name(), lastOn, off);
                    }
                    lastOn.close();
                    lastOn = null;
                    // Leaves the render on between views, which is also the state the config stage
                    // later checks as its starting point.
                    setRender(true);
                    view++;
                    sub = 0;
                    timer = 0;
                }
            }
            default -> { }
        }
    }

    /**
     * Counts ticks itself. It returns true after more than SETTLE_TICKS ticks once m_109825_
     * reports true, or unconditionally after 3000 ticks beyond that. Example: with 60 the earliest
     * capture is on tick 61 and the latest on tick 3061.
     */
    private static boolean settled(Minecraft mc) {
        timer++;
        if (timer <= SETTLE_TICKS) {
            return false;
        }
        return mc.f_91060_.m_109825_() || timer > SETTLE_TICKS + 3000;
    }

    // Un tramo de cielo (azul dominante, ABGR) encerrado entre material
    // solido en la captura deformada, que en la captura normal no es cielo,
    // se cuenta como hueco; si hay bastantes se guarda un mapa con los
    // huecos marcados en rojo sobre la captura deformada.
    private static boolean isSky(int abgr) {
        // Pixels are packed ABGR, with red in the low byte and blue in bits 16 to 23. Sky means
        // blue of at least 200 and more than 40 above red. Example: 0xFFE0A070 has r = 112 and b =
        // 224, so it counts as sky.
        int r = abgr & 0xFF;
        int b = (abgr >> 16) & 0xFF;
        return b >= 200 && b > r + 40;
    }

    private static void holeCheck(Minecraft mc, String name, NativeImage on, NativeImage off) {
        // Sizes come from the on image; a mismatch with the off image skips the check entirely.
        int w = on.m_84982_();
        int h = on.m_85084_();
        if (off.m_84982_() != w || off.m_85084_() != h) {
            return;
        }
        // Row-major: the pixel at (x, y) is at index y * w + x.
        boolean[] mark = new boolean[w * h];
        int holes = 0;
        int runs = 0;
        for (int x = 0; x < w; x++) {
            // A run can only start between rows 1 and h - 2, but the inner loop may extend it down
            // to h.
            int y = 1;
            while (y < h - 1) {
                if (!isSky(on.m_84985_(x, y))) {
                    y++;
                    continue;
                }
                int y0 = y;
                while (y < h && isSky(on.m_84985_(x, y))) {
                    y++;
                }
                int len = y - y0;
                // Se ignoran tramos cortos o pegados al borde de la imagen y
                // se exige material solido justo encima y debajo.
                if (len >= 3 && y0 >= 4 && y < h - 4
                        && !isSky(on.m_84985_(x, y0 - 1))
                        && !isSky(on.m_84985_(x, y0 - 3))
                        && !isSky(on.m_84985_(x, y))
                        && !isSky(on.m_84985_(x, y + 2))) {
                    // Solo cuenta si en la captura normal esos pixeles no
                    // son cielo.
                    int nonSkyInOff = 0;
                    for (int k = y0; k < y; k++) {
                        if (!isSky(off.m_84985_(x, k))) {
                            nonSkyInOff++;
                        }
                    }
                    // Integer form of an 80 percent test. For a run of 10 pixels, 7 non-sky pixels
                    // in the off image gives 70 < 80 and the run is dropped; 8 gives 80, so it
                    // counts.
                    if (nonSkyInOff * 10 < len * 8) {
                        continue; // el lado normal tambien ve cielo: cielo real
                    }
                    // Incremented once per qualifying run; one pixel column can contribute several
                    // runs.
                    runs++;
                    for (int k = y0; k < y; k++) {
                        mark[k * w + x] = true;
                        holes++;
                    }
                }
            }
        }
        WelraVan.LOGGER.info("[devharness] HUECOS {}: {} pixeles de cielo encerrados en {} columnas",
                name, holes, runs);
        // Small counts up to 12 pixels are only logged; the marked image is written only above
        // that.
        if (holes > 12) {
            try (NativeImage out = new NativeImage(w, h, false)) {
                out.m_85054_(on);
                for (int i = 0; i < mark.length; i++) {
                    if (mark[i]) {
                        // In ABGR, 0xFF0000FF is opaque red.
                        out.m_84988_(i % w, i / w, 0xFF0000FF);
                    }
                }
                // Written next to the other captures under the game directory's screenshots
                // folder.
                out.m_85056_(new File(mc.f_91069_, "screenshots/st_" + name + "_holes.png"));
            } catch (IOException e) {
                WelraVan.LOGGER.warn("[devharness] no se pudo escribir el mapa de huecos: {}", e.toString());
            }
        }
    }

    /**
     * Five timed sub-steps: open the main config screen, capture it, toggle its first cycle button
     * twice and check the render flag, open the decor screen and capture it, then toggle its first
     * cycle button twice, check decor for grass, and move on to walks.
     */
    private static void configScreen(Minecraft mc) {
        switch (sub) {
            case 0 -> {
                // The GUI is made visible so the capture shows the screen's widgets; sub-step 4
                // hides it again.
                mc.f_91066_.f_92062_ = false;
                // Uses the replaceable factory field, passing null as its argument.
                mc.m_91152_(configScreen.apply(null));
                timer = 0;
                sub = 1;
            }
            case 1 -> {
                if (++timer > 15) {
                    grab(mc, "st_config_pantalla.png");
                    timer = 0;
                    sub = 2;
                }
            }
            case 2 -> {
                if (++timer > 10) {
                    // Takes the first cycle button among the screen's children. A screen with none
                    // leaves the flag unchanged, so the check logs FALLO.
                    var button = mc.f_91080_.m_6702_().stream()
                            .filter(c -> c instanceof CycleButton)
                            .findFirst().orElse(null);
                    boolean before = SmoothRuntime.renderEnabled();
                    if (button instanceof CycleButton<?> cb) {
                        // m_5691_ is invoked twice. OK requires the flag to read true, then false,
                        // then true, so the setting ends where it started.
                        cb.m_5691_();
                    }
                    boolean off = SmoothRuntime.renderEnabled();
                    if (button instanceof CycleButton<?> cb) {
                        cb.m_5691_();
                    }
                    boolean back = SmoothRuntime.renderEnabled();
                    WelraVan.LOGGER.info(
                            "[devharness] RESULTADO config: interruptor render {} -> {} -> {} ({})",
                            before, off, back, before && !off && back ? "OK" : "FALLO");
                    // Sub-pantalla de decoracion
                    mc.m_91152_(new SmoothDecorScreen(null));
                    timer = 0;
                    sub = 3;
                }
            }
            case 3 -> {
                if (++timer > 15) {
                    grab(mc, "st_config_decor.png");
                    timer = 0;
                    sub = 4;
                }
            }
            case 4 -> {
                if (++timer > 10) {
                    // Primer boton ciclico = interruptor general de la sub-pantalla
                    var button = mc.f_91080_.m_6702_().stream()
                            .filter(c -> c instanceof CycleButton)
                            .findFirst().orElse(null);
                    // The same block state the flora step places as grass, used to probe whether
                    // the decor setting is active.
                    var grass = Blocks.f_50034_.m_49966_();
                    boolean before = SmoothRuntime.decorKindIfActive(grass)
                            != com.welravan.common.DecorKind.NONE;
                    if (button instanceof CycleButton<?> cb) {
                        cb.m_5691_();
                    }
                    boolean off = SmoothRuntime.decorKindIfActive(grass)
                            != com.welravan.common.DecorKind.NONE;
                    if (button instanceof CycleButton<?> cb) {
                        cb.m_5691_();
                    }
                    boolean back = SmoothRuntime.decorKindIfActive(grass)
                            != com.welravan.common.DecorKind.NONE;
                    WelraVan.LOGGER.info(
                            "[devharness] RESULTADO config decor: interruptor general {} -> {} -> {} ({})",
                            before, off, back, before && !off && back ? "OK" : "FALLO");
                    // Closes the screen and hides the GUI again before the walks, so the player
                    // input and camera are not covered.
                    mc.m_91152_(null);
                    mc.f_91066_.f_92062_ = true;
                    stage = Stage.WALKS;
                    walk = 0;
                    sub = 0;
                    timer = 0;
                }
            }
            default -> { }
        }
    }

    // Caminata por sitio con un modo de colision y (a veces) paso
    // automatico; cada una reporta avance, subida y saltos del jugador y de
    // la camara.
    private static void walks(Minecraft mc) {
        // Returns early while there is no client player, without advancing any counters.
        LocalPlayer pl = mc.f_91074_;
        if (pl == null) {
            return;
        }
        if (walk >= WALKS.size()) {
            if (++timer > 20) {
                WelraVan.LOGGER.info("[devharness] terminado, cerrando");
                stage = Stage.DONE;
                mc.m_91395_();
            }
            return;
        }
        Walk w = WALKS.get(walk);
        // Example: "DEFORMED+autostep" for a deformed walk with auto-step; used in every log line
        // of the walk.
        String mode = (w.deformed ? "DEFORMED" : "VANILLA") + (w.autoStep ? "+autostep" : "");
        switch (sub) {
            case 0 -> {
                // The collision mode is written to the server config and applied before the
                // teleport, so the whole walk runs under it.
                com.welravan.common.SmoothConfig.SERVER.collisionMode.set(w.deformed
                        ? com.welravan.common.SmoothConfig.CollisionMode.DEFORMED
                        : com.welravan.common.SmoothConfig.CollisionMode.VANILLA);
                SmoothRuntime.applyServerConfig();
                StepAssist.harnessAutoStep = w.autoStep;
                // Se lleva al jugador al inicio de la caminata en el servidor
                // integrado, sin vuelo.
                IntegratedServer server = mc.m_91092_();
                UUID id = pl.m_20148_();
                if (server != null) {
                    // Teleport, flying change and facing are applied on the server thread, to the
                    // ServerPlayer that matches the client player's UUID.
                    server.execute(() -> {
                        ServerPlayer p = server.m_6846_().m_11259_(id);
                        if (p == null) {
                            return;
                        }
                        p.m_150110_().f_35935_ = false;
                        p.m_6885_();
                        // y = -60 is G + 1, standing height on the plain; yaw -90 matches the +x
                        // facing used throughout the walk.
                        p.m_8999_(server.m_129783_(), w.x, -60.0, w.z, -90.0f, 0.0f);
                    });
                }
                // Also cleared on the client so the local player falls and walks instead of
                // hovering until the server update arrives.
                pl.m_150110_().f_35935_ = false;
                timer = 0;
                sub = 1;
            }
            case 1 -> {
                // The 25-tick wait lets the teleport land and the player settle before any
                // measurement starts.
                if (++timer > 25) {
                    savedInput = pl.f_108618_;
                    pl.f_108618_ = FORWARD;
                    startY = pl.m_20186_();
                    prevPlayerY = pl.m_20186_();
                    prevCamY = mc.f_91063_.m_109153_().m_90583_().f_82480_;
                    maxPlayerJump = 0.0;
                    maxCamJump = 0.0;
                    frameMaxMs = 0.0;
                    frameRiseMs = 0.0;
                    frameDrop = 0.0;
                    frameRise = 0.0;
                    frames = 0;
                    framePrev = Double.NaN;
                    // Called once per rendered frame with the camera y. It keeps the largest rise
                    // and that frame's duration, the largest drop, and the longest frame, all
                    // measured against the previous call.
                    StepAssist.harnessCameraProbe = y -> {
                        long now = System.nanoTime();
                        if (!Double.isNaN(framePrev)) {
                            double ms = (now - frameNanos) / 1e6;
                            if (y - framePrev > frameRise) {
                                frameRise = y - framePrev;
                                frameRiseMs = ms;
                            }
                            frameDrop = Math.max(frameDrop, framePrev - y);
                            frameMaxMs = Math.max(frameMaxMs, ms);
                        }
                        framePrev = y;
                        frameNanos = now;
                        frames++;
                    };
                    timer = 0;
                    sub = 2;
                }
            }
            case 2 -> {
                // Yaw and pitch are reset every tick so the scripted input keeps pushing toward
                // +x.
                pl.m_146922_(-90.0f); // mirando hacia +x
                pl.m_146926_(0.0f);
                double camY = mc.f_91063_.m_109153_().m_90583_().f_82480_;
                // Skipped on the first tick of sub-step 2; from the second tick on, each tick
                // compares against the values saved at the end of the previous one.
                if (timer > 0) {
                    maxCamJump = Math.max(maxCamJump, Math.abs(camY - prevCamY));
                    maxPlayerJump = Math.max(maxPlayerJump, Math.abs(pl.m_20186_() - prevPlayerY));
                }
                // Con shader, una captura a mitad de un paso asistido (solo
                // la primera).
                if (SHADER != null && !midStepShot && w.autoStep && !w.deformed
                        && StepAssist.currentOffset(0.0f) < -0.3) {
                    grab(mc, "st_paso_" + w.name + "_" + SHADER + ".png");
                    midStepShot = true;
                }
                prevCamY = camY;
                prevPlayerY = pl.m_20186_();
                timer++;
                // Every 10 ticks. y is printed relative to G + 1, so 0.000 means standing on the
                // base plain and 1.000 means one block up.
                if (timer % 10 == 0) {
                    WelraVan.LOGGER.info(
                            "[devharness] caminata {} {} t={} x={} y={} suelo={}",
                            w.name, mode, timer,
                            String.format("%.2f", pl.m_20185_()),
                            String.format("%.3f", pl.m_20186_() - G - 1.0),
                            pl.m_20096_());
                }
                // Ends the walk: input restored, results logged, StepAssist hooks cleared, and the
                // benchmark run only for deformed walks.
                if (timer >= w.ticks) {
                    pl.f_108618_ = savedInput;
                    WelraVan.LOGGER.info(
                            "[devharness] RESULTADO caminata {} {}: avanzo {} bloques, subio {} bloques, mayor salto por tick: jugador {} / camara {}",
                            w.name, mode,
                            String.format("%.2f", pl.m_20185_() - w.x),
                            String.format("%.2f", pl.m_20186_() - startY),
                            String.format("%.3f", maxPlayerJump),
                            String.format("%.3f", maxCamJump));
                    WelraVan.LOGGER.info(
                            "[devharness] CAMARA caminata {} {}: {} fotogramas, mayor subida {} (en {} ms) / mayor bajada {} por fotograma (subiendo, la bajada deberia ser ~0); fotograma mas largo {} ms",
                            w.name, mode, frames,
                            String.format("%.3f", frameRise), String.format("%.0f", frameRiseMs),
                            String.format("%.3f", frameDrop), String.format("%.0f", frameMaxMs));
                    // Both hooks are cleared so nothing from this walk leaks into later walks or
                    // normal play.
                    StepAssist.harnessCameraProbe = null;
                    StepAssist.harnessAutoStep = null;
                    // Al final de cada caminata deformada se mide la colision
                    if (w.deformed) {
                        collisionBench(pl, w.name, mode);
                    }
                    walk++;
                    sub = 0;
                    timer = 0;
                }
            }
            default -> { }
        }
    }

    private static void collisionBench(LocalPlayer pl, String name, String mode) {
        // The player's box grown by 0.3 on each horizontal side and 0.1 vertically, so the query
        // reaches the blocks around and under the feet.
        AABB box = pl.m_20191_().m_82377_(0.3, 0.1, 0.3);
        int n = 3000;
        double[] us = new double[2];
        // Pass 0 clears CornerCache before every query (cold), pass 1 never clears it (warm). Each
        // pass first runs 300 untimed queries, then times 3000. Results are microseconds per
        // query: nanoseconds / 1000 / 3000. The cold figure includes the cost of invalidateAll
        // itself.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 300; i++) {
                // The iterable is consumed with forEach so that any lazily computed shapes are
                // actually produced.
                pl.m_9236_().m_186434_(pl, box).forEach(v -> { });
            }
            long t0 = System.nanoTime();
            for (int i = 0; i < n; i++) {
                if (pass == 0) {
                    com.welravan.core.CornerCache.invalidateAll(); // cache fria
                }
                pl.m_9236_().m_186434_(pl, box).forEach(v -> { });
            }
            us[pass] = (System.nanoTime() - t0) / 1000.0 / n;
        }
        WelraVan.LOGGER.info(
                "[devharness] BENCH colision {} {}: {} us/consulta con cache fria, {} us con cache tibia",
                name, mode, String.format("%.1f", us[0]), String.format("%.1f", us[1]));

        // Consultas sobre un area de 25x25 columnas, una caja por columna a
        // la altura del suelo; cache fria frente a tibia.
        List<AABB> boxes = new ArrayList<>();
        // 25 x 25 = 625 columns centred on the player's block. Each box is 0.6 wide and spans from
        // 0.6 below to 1.95 above the heightmap top of its column.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                int bx = pl.m_20183_().m_123341_() + dx;
                int bz = pl.m_20183_().m_123343_() + dz;
                int top = pl.m_9236_().m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, bx, bz);
                boxes.add(new AABB(bx + 0.2, top - 0.6, bz + 0.2, bx + 0.8, top + 1.95, bz + 0.8));
            }
        }
        double[] area = new double[2];
        for (int pass = 0; pass < 2; pass++) {
            // Here the cache is cleared once before the cold pass, not per box; the warm pass
            // reuses whatever the cold pass filled.
            if (pass == 0) {
                com.welravan.core.CornerCache.invalidateAll();
            }
            long t0 = System.nanoTime();
            for (AABB b : boxes) {
                pl.m_9236_().m_186434_(pl, b).forEach(v -> { });
            }
            area[pass] = (System.nanoTime() - t0) / 1000.0 / boxes.size();
        }
        WelraVan.LOGGER.info(
                "[devharness] BENCH area {} {}: {} cajas, {} us/caja con cache fria, {} us tibia",
                name, mode, boxes.size(),
                String.format("%.1f", area[0]), String.format("%.1f", area[1]));

        // Invalidacion: al quitar y al volver a poner un bloque, la consulta
        // tibia y la fria deben dar lo mismo
        BlockPos below = pl.m_20183_().m_7495_();
        // Six signatures: before removal, warm after removing the block under the player, cold
        // after clearing the cache, warm after restoring it, and cold again. Equal warm and cold
        // values show the cache follows block changes without an explicit clear. Exact double
        // equality works because the same boxes are summed in the same order.
        BlockState old = pl.m_9236_().m_8055_(below);
        double before = collisionSignature(pl, box);
        pl.m_9236_().m_7731_(below, Blocks.f_50016_.m_49966_(), 0);
        double hooked = collisionSignature(pl, box);
        com.welravan.core.CornerCache.invalidateAll();
        double cold = collisionSignature(pl, box);
        pl.m_9236_().m_7731_(below, old, 0);
        double restored = collisionSignature(pl, box);
        com.welravan.core.CornerCache.invalidateAll();
        double restoredCold = collisionSignature(pl, box);
        WelraVan.LOGGER.info(
                "[devharness] RESULTADO cache colision {} {}: tras quitar un bloque tibia={} fria={} (antes {}), tras ponerlo tibia={} fria={} ({})",
                name, mode,
                String.format("%.4f", hooked), String.format("%.4f", cold), String.format("%.4f", before),
                String.format("%.4f", restored), String.format("%.4f", restoredCold),
                hooked == cold && restored == restoredCold ? "OK" : "FALLA");

        // Politica de entidades: con NEAR_PLAYERS una entidad junto al
        // jugador ve la colision deformada y una lejana la vanilla; con ALL
        // tambien la lejana ve la deformada.
        ItemEntity near = new ItemEntity(pl.m_9236_(), pl.m_20185_(), pl.m_20186_(), pl.m_20189_(), new ItemStack(Items.f_42398_));
        // The far entity is 200 blocks away along +x. Neither entity is added to the level; both
        // are only passed to collision queries.
        ItemEntity far = new ItemEntity(pl.m_9236_(), pl.m_20185_() + 200, pl.m_20186_(), pl.m_20189_(), new ItemStack(Items.f_42398_));
        // The entity policy is saved here and restored after the three policy queries.
        com.welravan.common.SmoothConfig.CollisionEntities saved =
                com.welravan.common.SmoothConfig.SERVER.collisionEntities.get();
        com.welravan.common.SmoothConfig.SERVER.collisionMode.set(
                com.welravan.common.SmoothConfig.CollisionMode.VANILLA);
        SmoothRuntime.applyServerConfig();
        // The player's signature under VANILLA is the baseline for the far entity under
        // NEAR_PLAYERS.
        double vanilla = collisionSignature(pl, box);
        // Set back to DEFORMED, which is also the mode the finished walk used, since only deformed
        // walks reach this benchmark.
        com.welravan.common.SmoothConfig.SERVER.collisionMode.set(
                com.welravan.common.SmoothConfig.CollisionMode.DEFORMED);
        com.welravan.common.SmoothConfig.SERVER.collisionEntities.set(
                com.welravan.common.SmoothConfig.CollisionEntities.NEAR_PLAYERS);
        SmoothRuntime.applyServerConfig();
        double nearSig = collisionSignature(near, box);
        double farSig = collisionSignature(far, box);
        com.welravan.common.SmoothConfig.SERVER.collisionEntities.set(
                com.welravan.common.SmoothConfig.CollisionEntities.ALL);
        SmoothRuntime.applyServerConfig();
        double farAll = collisionSignature(far, box);
        com.welravan.common.SmoothConfig.SERVER.collisionEntities.set(saved);
        SmoothRuntime.applyServerConfig();
        // If vanilla equals the deformed player signature, the box contains no deformed shapes and
        // the test proves nothing, so that is logged instead. Otherwise OK requires the near
        // entity and the far entity under ALL to match the player, and the far entity under
        // NEAR_PLAYERS to match vanilla.
        WelraVan.LOGGER.info(
                "[devharness] RESULTADO politica entidades {} {}: cerca={} lejos={} lejos(ALL)={} jugador={} vanilla={} ({})",
                name, mode,
                String.format("%.4f", nearSig), String.format("%.4f", farSig),
                String.format("%.4f", farAll), String.format("%.4f", restored),
                String.format("%.4f", vanilla),
                vanilla == restored ? "sin rampa en la caja"
                        : nearSig == restored && farAll == restored && farSig == vanilla ? "OK" : "FALLA");
    }

    // Suma ponderada de las cajas que devuelve una consulta de colision;
    // sirve para comparar resultados entre consultas.
    private static double collisionSignature(net.minecraft.world.entity.Entity pl, AABB box) {
        // Each of a box's six coordinate fields gets a different weight, so swapping or shifting
        // coordinates usually changes the sum. Callers compare results with exact equality.
        double sig = 0.0;
        for (VoxelShape v : pl.m_9236_().m_186434_(pl, box)) {
            for (AABB b : v.m_83299_()) {
                sig += b.f_82292_ * 3.1 + b.f_82289_ * 1.7 + b.f_82288_ * 0.3
                        + b.f_82290_ * 0.2 + b.f_82291_ * 0.1 + b.f_82293_ * 0.05;
            }
        }
        return sig;
    }

    /**
     * Toggles only when the current state differs, so calling this with the state already set does
     * nothing.
     */
    private static void setRender(boolean on) {
        if (SmoothRuntime.renderEnabled() != on) {
            SmoothRuntime.toggleRender();
        }
    }

    /**
     * yaw = atan2(-dx, dz) in degrees, and pitch is the negated elevation angle. Example: a target
     * straight along +x gives dx = 1, dz = 0, so yaw = -90; a target below gives a positive pitch.
     * The server teleport puts the feet 1.62 below the view point so the eyes land on it.
     */
    private static void place(Minecraft mc, View v) {
        double dx = v.tx() - v.x();
        double dy = v.ty() - v.y();
        double dz = v.tz() - v.z();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Se teletransporta al jugador en el servidor integrado de modo que
        // los ojos queden en la posicion de la vista
        IntegratedServer server = mc.m_91092_();
        // The client rotation is set right away; the position follows when the queued server task
        // runs.
        if (server != null && mc.f_91074_ != null) {
            UUID id = mc.f_91074_.m_20148_();
            server.execute(() -> {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) {
                    p.m_8999_(server.m_129783_(), v.x(), v.y() - 1.62, v.z(), yaw, pitch);
                }
            });
            mc.f_91074_.m_146922_(yaw);
            mc.f_91074_.m_146926_(pitch);
        }
    }

    /**
     * The result message is logged through the callback; the file is saved under the game
     * directory.
     */
    private static void grab(Minecraft mc, String file) {
        Screenshot.m_92295_(mc.f_91069_, file, mc.m_91385_(),
                msg -> WelraVan.LOGGER.info("[devharness] captura {}: {}", file, msg.getString()));
    }

    /**
     * Logs whether grass blocks count as smooth on the client, then the corner data for four cells
     * at the edges of sites A, B and C.
     */
    private static void logDiagnostics(Minecraft mc) {
        WelraVan.LOGGER.info("[devharness] grass_block SMOOTH en cliente: {}",
                SmoothRuntime.isSmooth(Blocks.f_50440_.m_49966_()));
        logCell(mc, "A meseta junto al borde", 3, G + 1, 8);
        logCell(mc, "A bloque bajo junto al borde", 2, G, 8);
        logCell(mc, "B escalera", 6, G + 2, 32);
        logCell(mc, "C pie de acantilado 3", 13, G + 1, 56);
    }

    /**
     * Returns without logging while no client level is loaded.
     */
    private static void logCell(Minecraft mc, String what, int x, int y, int z) {
        if (mc.f_91073_ == null) {
            return;
        }
        // The corner data for a cell is packed into one long, and CornerPack.get extracts the
        // values at indices 0 to 7 for the log.
        long c = SmoothRuntime.fieldFor(mc.f_91073_).corners(x, y, z);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(i == 0 ? "" : ", ").append(CornerPack.get(c, i));
        }
        WelraVan.LOGGER.info("[devharness] {} ({}, {}, {}) {} esquinas=[{}]",
                what, x, y, z, mc.f_91073_.m_8055_(new BlockPos(x, y, z)).m_60734_(), sb);
    }
}
