/*
 * Declares the server and client Forge config schemas and builds each once in the static
 * initializer. Each holder's constructor registers its keys on a builder, and its fields are the
 * handles later read with get(). The server side holds the displacement-field and collision
 * settings, and toParams packs the field settings into one FieldParams. The client side holds
 * render, movement and decor settings. migrateServer and migrateClient stamp a one-time default
 * change onto files whose configVersion is below CONFIG_VERSION, then save; SmoothRuntime calls
 * them before copying the values into its volatile fields.
 */
package com.welravan.common;

import com.welravan.core.FieldParams;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/** Configuración de parámetros, render y colisión. Servidor autoritativo + espejo cliente. */
public final class SmoothConfig {

    /** Versión de los valores por defecto; migración única al subir. */
    public static final int CONFIG_VERSION = 2;

    /**
     * DEFORMED lets collision follow the deformed surface; SmoothRuntime.collisionEnabled also
     * needs the server config to be loaded, so an unloaded config means vanilla cubes whatever
     * this says.
     */
    public enum CollisionMode {
        VANILLA,
        DEFORMED
    }

    /** Qué entidades siguen la superficie deformada (el resto usa los cubos vanilla). */
    public enum CollisionEntities {
        ALL,
        /**
         * NEAR_PLAYERS is the only mode that reads nearPlayerDistance; it is also the schema
         * default for collision.entities.
         */
        NEAR_PLAYERS,
        PLAYERS
    }

    /**
     * SmoothRuntime reduces this to one boolean, true only for CROP_TOP.
     */
    public enum UvMode {
        CROP_TOP,
        STRETCH
    }

    /** Cuánto se inclina una planta hacia la normal del suelo. */
    public enum DecorTilt {
        /**
         * The amounts run from 0 (upright) through 0.5 to 1 (fully along the ground normal); LOW
         * is the schema default.
         */
        OFF(0f),
        LOW(0.5f),
        FULL(1f);

        /**
         * applyClientConfig copies this float into SmoothRuntime, so renderers read a number
         * rather than the enum.
         */
        public final float amount;

        DecorTilt(float amount) {
            this.amount = amount;
        }
    }

    /** Parches de suelo por defecto: superficies, no plantas. */
    public static final List<String> DEFAULT_OVERLAYS = List.of(
            "*litter*",
            "*leaf_pile*",
            "*fallen_leaves*",
            "*leaf_layer*",
            "*patch*",
            "*petals*",
            "*overlay*");

    /** Familias de terreno que se envuelven por defecto (géneros naturales). */
    public static final List<String> DEFAULT_WRAPPED = List.of(
            "minecraft:grass_block", "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:rooted_dirt",
            "minecraft:podzol", "minecraft:mycelium", "minecraft:mud", "minecraft:sand",
            "minecraft:red_sand", "minecraft:gravel", "minecraft:clay", "minecraft:snow_block",
            "minecraft:stone", "minecraft:granite", "minecraft:diorite", "minecraft:andesite",
            "minecraft:tuff", "minecraft:deepslate", "minecraft:calcite", "minecraft:sandstone",
            "minecraft:red_sandstone", "minecraft:terracotta", "minecraft:white_terracotta",
            "minecraft:orange_terracotta", "minecraft:yellow_terracotta", "minecraft:brown_terracotta",
            "minecraft:red_terracotta", "minecraft:light_gray_terracotta", "minecraft:netherrack",
            "minecraft:soul_soil", "minecraft:end_stone");

    /**
     * Holds only static schema state and is never instantiated.
     */
    private SmoothConfig() {}

    /** Campos = ForgeConfigSpec.Value, lectura con .get(). */
    public static final ForgeConfigSpec SERVER_SPEC;
    /**
     * The holder's Value fields can be read only once the matching spec has been registered and
     * its file loaded.
     */
    public static final Server SERVER;

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // configure runs the Server constructor on the builder and then builds the spec. Left is
        // the holder of value handles and right is the finished spec, which also saves the file.
        final Pair<Server, ForgeConfigSpec> server = new ForgeConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();
        final Pair<Client, ForgeConfigSpec> client = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    /**
     * Aplica a una config antigua el valor por defecto DEFORMED de la colisión. Se ejecuta
     * una vez (configVersion guardado); las ediciones posteriores del usuario se respetan.
     */
    public static void migrateServer() {
        try {
            // Uses >= so a file already stamped at this version or any later one up to the range
            // cap of 1000 is left alone, keeping the user's later edits. A file lacking the key
            // reads as the default 0 and is migrated.
            if (SERVER.configVersion.get() >= CONFIG_VERSION) {
                return;
            }
            // Overwrites whatever mode the old file held, including an explicit VANILLA.
            SERVER.collisionMode.set(CollisionMode.DEFORMED);
            // Stamped before saving so one save persists both the new mode and the version. If the
            // set above threw, the version stays old and a later call retries.
            SERVER.configVersion.set(CONFIG_VERSION);
            // Any RuntimeException from reading, setting or saving is swallowed, so a failure
            // skips the migration silently.
            SERVER_SPEC.save();
        } catch (RuntimeException ignored) {
        }
    }

    /** Mismo patrón para el cliente: fija la duración del suavizado al subir escalones. */
    public static void migrateClient() {
        try {
            if (CLIENT.configVersion.get() >= CONFIG_VERSION) {
                return;
            }
            // Sets 0.3, the schema default, which lies inside the 0.02 to 0.8 range.
            CLIENT.smoothStepSeconds.set(0.3);
            CLIENT.configVersion.set(CONFIG_VERSION);
            CLIENT_SPEC.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Its values feed both rendering and collision through toParams, so both sides must hold the
     * same values or the visible and walkable surfaces differ.
     */
    public static final class Server {
        public final ForgeConfigSpec.DoubleValue drop;
        public final ForgeConfigSpec.DoubleValue raise;
        public final ForgeConfigSpec.DoubleValue maxRoughness;
        public final ForgeConfigSpec.DoubleValue outerCornerWeight;
        public final ForgeConfigSpec.DoubleValue innerCornerWeight;
        public final ForgeConfigSpec.DoubleValue variability;
        public final ForgeConfigSpec.DoubleValue peakTolerance;
        public final ForgeConfigSpec.IntValue maxStep;
        public final ForgeConfigSpec.IntValue rampWidth;
        public final ForgeConfigSpec.IntValue edgeSoftness;
        public final ForgeConfigSpec.IntValue minRegionSize;
        public final ForgeConfigSpec.IntValue subsurfaceDepth;
        public final ForgeConfigSpec.IntValue seed;
        public final ForgeConfigSpec.IntValue collisionSlices;
        public final ForgeConfigSpec.IntValue configVersion;
        public final ForgeConfigSpec.IntValue nearPlayerDistance;
        public final ForgeConfigSpec.IntValue collisionStatsSeconds;
        public final ForgeConfigSpec.EnumValue<CollisionMode> collisionMode;
        public final ForgeConfigSpec.EnumValue<CollisionEntities> collisionEntities;

        Server(final ForgeConfigSpec.Builder builder) {
            // Every define up to the matching pop lands under the field section, so the file keys
            // are field.drop, field.raise and so on.
            builder.comment("Campo de desplazamiento. Afecta a render Y colision: "
                    + "identico en cliente y servidor.").push("field");
            this.drop = builder
                    .comment("Cuanto baja la arista superior de un escalon (a), en bloques.")
                    .defineInRange("drop", 0.5, 0.0, 1.0);
            this.raise = builder
                    .comment("Cuanto sube la arista inferior (b). Si a + b < 1 queda una franja vertical; "
                            + "a + b > 1 se reescala.")
                    .defineInRange("raise", 0.5, 0.0, 1.0);
            // The range 1 to 3 caps how tall a step can be turned into a ramp.
            this.maxStep = builder
                    .comment("Altura maxima de escalon que se suaviza. Mas alto = acantilado en cubos.")
                    .defineInRange("maxStep", 1, 1, 3);
            // This key is not passed to FieldParams on its own. toParams passes the larger of it
            // and edgeSoftness, so rampWidth 3 with edgeSoftness 2 gives 3, and rampWidth 0 with
            // edgeSoftness 2 gives 2.
            this.rampWidth = builder
                    .comment("Heredado: vertices mas alla del borde que reciben rampa. Se usa el mayor "
                            + "entre este valor y edgeSoftness.")
                    .defineInRange("rampWidth", 0, 0, 3);
            this.edgeSoftness = builder
                    .comment("Suavizado de la transicion entre llano y rampa: cuantos vertices mas alla del borde se redondea",
                            "(curva en S; esquinas sin codos). 0 = rampa recta de 2 bloques con codos; 2 = recomendado.")
                    .defineInRange("edgeSoftness", 2, 0, 3);
            this.minRegionSize = builder
                    .comment("Columnas minimas a la misma altura arriba y abajo del escalon (1 = sin filtro).")
                    .defineInRange("minRegionSize", 2, 1, 16);
            // The lower bound of -1 leaves room for the negative value that turns the filter off.
            this.maxRoughness = builder
                    .comment("Segunda diferencia maxima de alturas (ladera 0, escalon 1, sierra 2). "
                            + "Negativo = sin filtro.")
                    .defineInRange("maxRoughness", 1.0, -1.0, 4.0);
            // The upper bound of 0.95 stays below 1, so the isolated-block case described in the
            // comment can never pass.
            this.peakTolerance = builder
                    .comment("Excepcion a minRegionSize y maxRoughness: una region pequena (pico de colina, punta de",
                            "un anillo) se suaviza si se desvia de la superficie cuadratica de su entorno (7x7) como mucho esto.",
                            "Calibrado: cima de domo ~0, puntas ~0,45, cono puntiagudo ~0,68, cresta de 1 de ancho ~0,72,",
                            "bloque suelto >= 1 (tope 0,95: nunca pasa). Negativo = sin excepcion.")
                    .defineInRange("peakTolerance", 0.7, -1.0, 0.95);
            this.outerCornerWeight = builder
                    .comment("Peso en esquinas convexas de una meseta.")
                    .defineInRange("outerCornerWeight", 1.0, 0.0, 1.0);
            this.innerCornerWeight = builder
                    .comment("Peso en esquinas concavas. < 1 deja una muesca de tierra en cada esquina concava.")
                    .defineInRange("innerCornerWeight", 1.0, 0.0, 1.0);
            this.subsurfaceDepth = builder
                    .comment("Capas bajo la superficie que heredan desplazamiento atenuado.")
                    .defineInRange("subsurfaceDepth", 2, 0, 3);
            this.variability = builder
                    .comment("Ruido determinista sobre a y b (0 = uniforme).")
                    .defineInRange("variability", 0.0, 0.0, 1.0);
            // Spans the full int range, so any seed is accepted.
            this.seed = builder
                    .comment("Semilla del ruido de variabilidad.")
                    .defineInRange("seed", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            builder.pop();
            // The keys in this section are mode, slices, entities, nearPlayerDistance and
            // statsSeconds, which are not all the same as the Java field names.
            builder.push("collision");
            this.collisionMode = builder
                    .comment("DEFORMED: la colision sigue a la superficie visible (se camina por la rampa, sin escalones).",
                            "VANILLA: solo visual. Desde 0.4.0 el valor por defecto es DEFORMED; en un servidor sin el mod",
                            "la colision siempre es vanilla (evita tirones).")
                    .defineEnum("mode", CollisionMode.DEFORMED);
            // At the default of 4, each side is cut into 4 parts, so each step is at most 1/4 =
            // 0.25 of a block.
            this.collisionSlices = builder
                    .comment("Subdivisiones por lado de la forma de colision (4 = peldanos de <= 0,25).")
                    .defineInRange("slices", 4, 2, 8);
            this.collisionEntities = builder
                    .comment("Que entidades siguen la superficie deformada (las demas usan los cubos de vanilla).",
                            "ALL: todas. NEAR_PLAYERS: jugadores, lo que montan y lo que este a nearPlayerDistance de un jugador",
                            "(lejos nadie ve si un mob pisa la rampa o el cubo; es lo que mas cuesta en el servidor). PLAYERS: solo jugadores.")
                    .defineEnum("entities", CollisionEntities.NEAR_PLAYERS);
            this.nearPlayerDistance = builder
                    .comment("Distancia a un jugador, en bloques, para NEAR_PLAYERS.")
                    .defineInRange("nearPlayerDistance", 32, 8, 256);
            this.collisionStatsSeconds = builder
                    .comment("Diagnostico: cada cuantos segundos escribir al log los aciertos de la cache de colision (0 = nunca).")
                    .defineInRange("statsSeconds", 0, 0, 3600);
            builder.pop();
            // Defined after the pop, so it sits at the top level of the file. Its default of 0
            // makes any file without it count as older than CONFIG_VERSION.
            this.configVersion = builder
                    .comment("Interno: version de los valores por defecto ya aplicados a este archivo.")
                    .defineInRange("configVersion", 0, 0, 1000);
        }

        /**
         * Reads the live values on every call and narrows the doubles to float. The twelve
         * arguments are matched by position, so reordering them here would silently swap
         * parameters of the same type; peakTolerance goes last even though it is defined earlier.
         */
        public FieldParams toParams() {
            return new FieldParams(
                    this.drop.get().floatValue(),
                    this.raise.get().floatValue(),
                    this.maxStep.get(),
                    Math.max(this.rampWidth.get(), this.edgeSoftness.get()),
                    this.minRegionSize.get(),
                    this.maxRoughness.get().floatValue(),
                    this.outerCornerWeight.get().floatValue(),
                    this.innerCornerWeight.get().floatValue(),
                    this.subsurfaceDepth.get(),
                    this.variability.get().floatValue(),
                    this.seed.get(),
                    this.peakTolerance.get().floatValue());
        }
    }

    /**
     * SmoothRuntime.applyClientConfig reads these values into its own fields, and migrateClient
     * runs first so a migrated value is the one copied.
     */
    public static final class Client {
        public final ForgeConfigSpec.BooleanValue renderEnabled;
        public final ForgeConfigSpec.EnumValue<UvMode> uvMode;
        /**
         * Typed as a list of any String subtype because defineList takes the default list and an
         * element validator.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> wrappedBlocks;
        public final ForgeConfigSpec.DoubleValue autoStepHeight;
        public final ForgeConfigSpec.DoubleValue smoothStepSeconds;
        public final ForgeConfigSpec.BooleanValue autoStepOnlyTerrain;
        public final ForgeConfigSpec.BooleanValue smoothStepCamera;
        public final ForgeConfigSpec.BooleanValue decorEnabled;
        public final ForgeConfigSpec.BooleanValue decorPlants;
        public final ForgeConfigSpec.BooleanValue decorFlowers;
        public final ForgeConfigSpec.BooleanValue decorMushrooms;
        public final ForgeConfigSpec.BooleanValue decorOverlays;
        public final ForgeConfigSpec.BooleanValue decorCarpets;
        public final ForgeConfigSpec.EnumValue<DecorTilt> decorTilt;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> decorOverlayPatterns;
        public final ForgeConfigSpec.IntValue configVersion;

        Client(final ForgeConfigSpec.Builder builder) {
            // Keys here resolve as render.enabled, render.uvMode and render.wrappedBlocks.
            builder.push("render");
            this.renderEnabled = builder
                    .comment("Deformar el terreno al dibujarlo (tecla de alternar para comparar A/B).")
                    .define("enabled", true);
            this.uvMode = builder
                    .comment("Caras laterales recortadas: CROP_TOP conserva el borde de cesped arriba; "
                            + "STRETCH aplasta la textura.")
                    .defineEnum("uvMode", UvMode.CROP_TOP);
            // The validator accepts only String elements, and the list is read when models load,
            // so edits need a resource reload.
            this.wrappedBlocks = builder
                    .comment("Bloques cuyo modelo se envuelve al cargar recursos (los tags se cargan despues).",
                            "Que un bloque se deforme lo decide ademas el tag welravan:smoothable. Requiere F3+T.")
                    .defineList("wrappedBlocks", DEFAULT_WRAPPED, o -> o instanceof String);
            builder.pop();
            // The movement section holds the local player's step settings: height, the
            // terrain-only flag, camera smoothing and its duration.
            builder.comment("Subida automatica de escalones del jugador local (funciona tambien en servidores sin el mod).").push("movement");
            // The range 0 to 1.5 allows up to one and a half blocks; the default of 1.0 climbs a
            // full block, and 0 turns stepping off.
            this.autoStepHeight = builder
                    .comment("Altura que se sube caminando sin saltar (vanilla 0,6). 0 = desactivado.")
                    .defineInRange("autoStepHeight", 1.0, 0.0, 1.5);
            this.autoStepOnlyTerrain = builder
                    .comment("Solo subir asi sobre terreno natural (tag welravan:smoothable);",
                            "false = cualquier bloque (escaleras de construcciones incluidas).")
                    .define("autoStepOnlyTerrain", true);
            this.smoothStepCamera = builder
                    .comment("Suavizar la camara (y el modelo en tercera persona) al subir un escalon.")
                    .define("smoothStepCamera", true);
            // Only the lower bound of 0.02 keeps the duration above zero.
            this.smoothStepSeconds = builder
                    .comment("Duracion aproximada del suavizado, en segundos.")
                    .defineInRange("smoothStepSeconds", 0.3, 0.02, 0.8);
            builder.pop();
            // Each flag in this section becomes one bit of the decor mask built in
            // applyClientConfig.
            builder.comment("Elementos decorativos organicos: se apoyan en el terreno suavizado y se acomodan a su angulo.",
                            "Solo cambia como se dibujan (no hay colision). Requiere F3+T al cambiar la lista de patrones.")
                    .push("decor");
            // When false, applyClientConfig leaves the mask at 0 whatever the per-kind flags say,
            // and decorKindIfActive then returns NONE for every state.
            this.decorEnabled = builder.comment("Interruptor general.").define("enabled", true);
            this.decorPlants = builder
                    .comment("Hierba, helechos, arbustos, plantones, cultivos.").define("plants", true);
            this.decorFlowers = builder.comment("Flores pequenas y altas.").define("flowers", true);
            this.decorMushrooms = builder.comment("Setas y hongos pequenos.").define("mushrooms", true);
            this.decorOverlays = builder
                    .comment("Hojas caidas, parches, petalos y otras calcomanias de suelo (ver overlayPatterns).")
                    .define("overlays", true);
            this.decorCarpets = builder
                    .comment("Alfombras, musgo plano y capas de nieve.").define("carpets", true);
            // The default LOW becomes a tilt amount of 0.5 in SmoothRuntime.
            this.decorTilt = builder
                    .comment("Inclinacion de plantas, flores y setas segun la pendiente del suelo:",
                            "OFF = siempre verticales, LOW = media inclinacion, FULL = alineadas con la ladera.")
                    .defineEnum("tilt", DecorTilt.LOW);
            // Passed to DecorKinds.configure on each client config apply. The validator accepts
            // only String elements.
            this.decorOverlayPatterns = builder
                    .comment("Nombres de bloque (con * como comodin, sin distinguir mayusculas) que se tratan como",
                            "parches de suelo. Se prueba contra la ruta (leaf_litter) y el id completo (modid:leaf_litter).")
                    .defineList("overlayPatterns", DEFAULT_OVERLAYS, o -> o instanceof String);
            builder.pop();
            // Lives at the top level, like the server's key, and migrateClient compares it against
            // CONFIG_VERSION.
            this.configVersion = builder
                    .comment("Interno: version de los valores por defecto ya aplicados a este archivo.")
                    .defineInRange("configVersion", 0, 0, 1000);
        }
    }
}
