package com.welravan.common;

import com.welravan.core.CellKind;
import com.welravan.core.DisplacementField;
import com.welravan.core.FieldParams;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Estado global de la mod, leído de la configuración del servidor y del cliente.
 */
public final class SmoothRuntime {
    private static volatile FieldParams params = FieldParams.defaults();
    private static volatile boolean serverConfigActive = false;
    private static volatile boolean collisionDeformed = false;
    private static volatile int collisionSlices = 4;
    private static volatile SmoothConfig.CollisionEntities collisionEntities = SmoothConfig.CollisionEntities.NEAR_PLAYERS;
    private static volatile int nearPlayerDistance = 32;
    private static volatile int collisionStatsSeconds = 0;

    private static volatile boolean renderConfig = true;
    private static volatile boolean renderToggle = true;
    private static volatile boolean cropUv = true;
    /**
     * Stays 0 until the client config is applied, so no decor is shown before then.
     */
    private static volatile int decorMask = 0;
    private static volatile float decorTilt = 0.5F;

    private static final ThreadLocal<Binding> FIELDS = ThreadLocal.withInitial(Binding::new);

    private SmoothRuntime() {}

    /** Al cargar o recargar la config del servidor. */
    public static void applyServerConfig() {
        SmoothConfig.migrateServer();
        // Each load produces a new FieldParams. fieldFor compares by identity, so the new object
        // forces every thread to rebuild its field.
        params = SmoothConfig.SERVER.toParams();
        collisionDeformed = SmoothConfig.SERVER.collisionMode.get() == SmoothConfig.CollisionMode.DEFORMED;
        collisionSlices = SmoothConfig.SERVER.collisionSlices.get();
        collisionEntities = SmoothConfig.SERVER.collisionEntities.get();
        nearPlayerDistance = SmoothConfig.SERVER.nearPlayerDistance.get();
        collisionStatsSeconds = SmoothConfig.SERVER.collisionStatsSeconds.get();
        // Written after the other fields. Because they are volatile, a thread that sees true here
        // also sees the values written before it.
        serverConfigActive = true;
        // Cached shapes depend on params and slices, so they are discarded whenever the config
        // changes.
        CollisionShapes.clear();
    }

    /** Al descargar la config del servidor: la colisión vuelve a vanilla. */
    public static void onServerConfigUnloaded() {
        // Both flags are cleared and params go back to the defaults, so collisionEnabled is false
        // until the next load.
        serverConfigActive = false;
        collisionDeformed = false;
        params = FieldParams.defaults();
        CollisionShapes.clear();
    }

    public static void applyClientConfig() {
        SmoothConfig.migrateClient();
        final SmoothConfig.Client client = SmoothConfig.CLIENT;
        renderConfig = client.renderEnabled.get();
        cropUv = client.uvMode.get() == SmoothConfig.UvMode.CROP_TOP;
        // The mask is built in a local and published with a single write, so readers never see a
        // half-built mask.
        int mask = 0;
        if (client.decorEnabled.get()) {
            if (client.decorPlants.get()) {
                mask |= DecorKind.PLANT.bit();
            }
            if (client.decorFlowers.get()) {
                mask |= DecorKind.FLOWER.bit();
            }
            if (client.decorMushrooms.get()) {
                mask |= DecorKind.MUSHROOM.bit();
            }
            if (client.decorOverlays.get()) {
                mask |= DecorKind.OVERLAY.bit();
            }
            if (client.decorCarpets.get()) {
                mask |= DecorKind.CARPET.bit();
            }
        }
        decorMask = mask;
        decorTilt = client.decorTilt.get().amount;
        DecorKinds.configure(client.decorOverlayPatterns.get());
    }

    /** Cuánto acompaña la inclinación del terreno a las plantas decorativas (0-1). */
    public static float decorTilt() {
        return decorTilt;
    }

    /**
     * Qué categoría decorativa mostrar para un estado de bloque, teniendo en cuenta la máscara
     * activa. {@link DecorKind#NONE} si no toca.
     */
    public static DecorKind decorKindIfActive(final BlockState state) {
        // A mask of 0 or disabled rendering skips classifying the block.
        if (decorMask == 0 || !renderEnabled()) {
            return DecorKind.NONE;
        }
        final DecorKind kind = DecorKinds.of(state);
        return kind == DecorKind.NONE || (decorMask & kind.bit()) == 0 ? DecorKind.NONE : kind;
    }

    public static FieldParams params() {
        return params;
    }

    /** Solo con la config del servidor cargada y el modo DEFORMED. */
    public static boolean collisionEnabled() {
        return serverConfigActive && collisionDeformed;
    }

    public static int collisionSlices() {
        return collisionSlices;
    }

    public static SmoothConfig.CollisionEntities collisionEntities() {
        return collisionEntities;
    }

    public static int nearPlayerDistance() {
        return nearPlayerDistance;
    }

    public static int collisionStatsSeconds() {
        return collisionStatsSeconds;
    }

    public static boolean renderEnabled() {
        return renderConfig && renderToggle;
    }

    /** CROP_TOP recorta arriba (sin estirar el césped); STRETCH aplasta la textura. */
    public static boolean cropUv() {
        return cropUv;
    }

    /** Alterna el render para comparar A/B. */
    public static boolean toggleRender() {
        renderToggle = !renderToggle;
        return renderToggle;
    }

    /** Radio de remesa para un cambio de bloque; 0 si no cambia la clase de celda. */
    public static int remeshRadius(final BlockState oldState, final BlockState newState) {
        if (!renderEnabled()) {
            return 0;
        }
        // Only a change of cell class alters the field, so swapping between two blocks of the same
        // class needs no remesh.
        if (BlockGetterSampler.classify(oldState) == BlockGetterSampler.classify(newState)) {
            return 0;
        }
        return params.influenceRadius();
    }

    /**
     * Campo de desplazamiento ligado al nivel de este hilo, con la memo fresca.
     * Cada hilo tiene su propio campo, así que no se interfieren.
     */
    public static DisplacementField fieldFor(final BlockGetter level) {
        final Binding b = FIELDS.get();
        final FieldParams p = params;
        // Compared by reference: any new FieldParams from a reload rebuilds the field, even if its
        // values are equal.
        if (b.field == null || b.params != p) {
            b.params = p;
            b.field = new DisplacementField(b.sampler, p);
        }
        // The sampler is rebound on every call, and the memo is reset so results from the previous
        // level or call are not reused.
        b.sampler.bind(level);
        b.field.resetMemo();
        return b.field;
    }

    /** Si el estado de bloque se clasifica como terreno suavizable. */
    public static boolean isSmooth(final BlockState state) {
        return BlockGetterSampler.classify(state) == CellKind.SMOOTH;
    }

    /**
     * One instance per thread via FIELDS and never shared, so its plain fields need no
     * synchronization.
     */
    private static final class Binding {
        final BlockGetterSampler sampler = new BlockGetterSampler();
        FieldParams params;
        DisplacementField field;
    }
}
