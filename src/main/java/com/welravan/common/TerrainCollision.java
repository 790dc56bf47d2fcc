package com.welravan.common;

import com.welravan.WelraVan;
import com.welravan.core.CellKind;
import com.welravan.core.CornerCache;
import com.welravan.core.CornerPack;
import com.welravan.core.DisplacementField;
import com.welravan.core.FieldParams;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Formas de colision deformadas por el campo de desplazamiento. Solo se tocan los bloques
 * lisos con forma de bloque completo y las celdas abiertas vacias; el resto conserva su forma
 * de vanilla. Los corners de cada celda y de cada vertice se guardan en caches por hilo.
 */
public final class TerrainCollision {

    private TerrainCollision() {}

    /**
     * Mutable per-thread scratch. No field is synchronized, so an instance must only be used from
     * the thread that got it from STATE.
     */
    private static final class State {
        final CornerCache cells = new CornerCache(14);
        final CornerCache vertices = new CornerCache(15);
        final BlockGetterSampler sampler = new BlockGetterSampler();
        FieldParams fieldParams;
        DisplacementField field;
        // Memo de la politica de entidades: dentro de un tick cada entidad se deforma igual,
        // no hace falta recorrer la lista por cada una de sus peticiones de forma.
        Entity policyEntity;
        int policyTick;
        SmoothConfig.CollisionEntities policyMode;
        int policyDistance;
        boolean policyResult;
        // Contadores para el registro periodico de estadisticas.
        long cellHits, cellMisses, vertexHits, vertexMisses, unsaved, skipped;
        long lastLog = System.nanoTime();
        int sinceCheck;

        DisplacementField field(FieldParams params) {
            // Params are compared by reference, so any new FieldParams instance rebuilds the
            // field, even one with equal contents.
            if (field == null || fieldParams != params) {
                fieldParams = params;
                field = new DisplacementField(sampler, params);
            }
            return field;
        }
    }

    // Un estado por hilo: la cache y el DisplacementField no se comparten entre hilos.
    private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

    /**
     * Devuelve la forma de colision deformada de la celda, o {@code original} si no procede
     * deformarla.
     */
    public static VoxelShape shapeFor(Object query, BlockState state, CollisionGetter level, BlockPos pos,
            CollisionContext ctx, VoxelShape original, boolean suffocationQuery) {
        if (!SmoothRuntime.collisionEnabled()) return original;
        // Queries without an entity in the context always get the vanilla shape.
        if (!(ctx instanceof EntityCollisionContext entityCtx) || entityCtx.m_193113_() == null) return original;
        CellKind kind = BlockGetterSampler.classify(state);
        boolean smoothCell = kind == CellKind.SMOOTH;
        // Solo bloques lisos con caja completa o celdas abiertas vacias.
        if (smoothCell ? original != Shapes.m_83144_()
                : kind != CellKind.OPEN || !original.m_83281_()) return original;
        State st = STATE.get();
        // La politica de entidades se comprueba antes de cualquier consulta al nivel.
        if (!deforms(st, entityCtx.m_193113_())) {
            st.skipped++;
            return original;
        }
        long corners = cornersOf(st, query, level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), smoothCell);
        if (smoothCell) {
            // Sin desplazamiento en la capa superior basta la forma de vanilla.
            if (!CornerPack.layerDisplaced(corners, 1)) return original;
            // Las consultas de asfixia ven la celda vacia.
            if (suffocationQuery) return Shapes.m_83040_();
            return CollisionShapes.smooth(corners, SmoothRuntime.collisionSlices());
        }
        // Celda abierta: solo se rellena si su capa inferior se desplaza.
        if (!CornerPack.layerDisplaced(corners, 0)) return original;
        return CollisionShapes.open(corners, SmoothRuntime.collisionSlices());
    }

    private static boolean deforms(State st, Entity e) {
        SmoothConfig.CollisionEntities mode = SmoothRuntime.collisionEntities();
        // ALL mode and players return before the memo is read or written, so the memo only ever
        // holds non-player entities.
        if (mode == SmoothConfig.CollisionEntities.ALL || e instanceof Player) return true;
        int distance = SmoothRuntime.nearPlayerDistance();
        // The memo is keyed on entity identity, its tick counter, mode and distance. A config
        // change within the same tick therefore recomputes.
        if (st.policyEntity == e && st.policyTick == e.f_19797_
                && st.policyMode == mode && st.policyDistance == distance) return st.policyResult;
        boolean result;
        if (e.m_20160_() && e.m_146862_(Player.class::isInstance)) {
            // Montura con un jugador a bordo.
            result = true;
        } else if (mode == SmoothConfig.CollisionEntities.PLAYERS) {
            result = false;
        } else {
            // The limit is squared before comparing, e.g. 32 blocks gives 1024.
            double d2 = (double) distance * distance;
            result = false;
            // This stops at the first player that passes both checks. Players for which m_5833_()
            // is true never count.
            for (Player p : e.m_9236_().m_6907_()) {
                if (!p.m_5833_() && p.m_20280_(e) <= d2) {
                    result = true;
                    break;
                }
            }
        }
        // A false result is memoized too, so repeated requests in the same tick skip the player
        // scan.
        st.policyEntity = e;
        st.policyTick = e.f_19797_;
        st.policyMode = mode;
        st.policyDistance = distance;
        st.policyResult = result;
        return result;
    }

    private static long cornersOf(State st, Object query, CollisionGetter level, int x, int y, int z, boolean smoothCell) {
        FieldParams params = SmoothRuntime.params();
        countAndLog(st);
        if (st.cells.lookup(level, params, x, y, z)) {
            st.cellHits++;
            return st.cells.value();
        }
        st.cellMisses++;
        DisplacementField field = st.field(params);
        BlockGetterSampler sampler = st.sampler;
        // The field memo is cleared only when bindQuery reports a change. Otherwise earlier
        // results are reused.
        if (sampler.bindQuery(level, query)) field.resetMemo();
        long corners = 0L;
        // Smooth cells probe the block above and open cells the block below. Corners are computed
        // only for a smooth cell under a non-smooth block, or an open cell over a smooth one.
        // Otherwise they stay 0, which is still cached and makes the caller return the vanilla
        // shape.
        CellKind probe = sampler.kind(x, smoothCell ? y + 1 : y - 1, z);
        if (smoothCell ? probe != CellKind.SMOOTH : probe == CellKind.SMOOTH) {
            // Bit 0 of i selects x+1, bit 1 y+1, bit 2 z+1, e.g. i=6 is (x, y+1, z+1). This
            // matches the CornerPack layout.
            for (int i = 0; i < 8; i++) {
                int vx = x + (i & 1);
                int vy = y + ((i >> 1) & 1);
                int vz = z + ((i >> 2) & 1);
                float d;
                if (st.vertices.lookup(level, params, vx, vy, vz)) {
                    st.vertexHits++;
                    // The vertex cache keeps the raw float bits in the low 32 bits of the stored
                    // long.
                    d = Float.intBitsToFloat((int) st.vertices.value());
                } else {
                    st.vertexMisses++;
                    d = field.at(vx, vy, vz);
                    // Values computed while the sampler is incomplete are not cached, so they are
                    // recomputed on the next request.
                    if (!sampler.incomplete()) st.vertices.store(vx, vy, vz, Float.floatToRawIntBits(d));
                }
                corners = CornerPack.with(corners, i, d);
            }
        }
        // A cell built from incomplete data is returned but not cached, and is counted as unsaved.
        if (!sampler.incomplete()) st.cells.store(x, y, z, corners);
        else st.unsaved++;
        return corners;
    }

    private static void countAndLog(State st) {
        // El reloj solo se consulta una vez cada 1024 llamadas.
        if ((++st.sinceCheck & 1023) != 0) return;
        int every = SmoothRuntime.collisionStatsSeconds();
        long now = System.nanoTime();
        // With zero or negative seconds nothing is logged and the counters keep growing.
        if (every <= 0 || now - st.lastLog < (long) every * 1_000_000_000L) return;
        long cells = st.cellHits + st.cellMisses, verts = st.vertexHits + st.vertexMisses;
        WelraVan.LOGGER.info("[welravan] colision {} en {} s: celdas {} ({}% acierto), vertices"
                        + " calculados {} de {}, sin guardar {}, celdas vanilla por politica {}",
                Thread.currentThread().getName(), String.format("%.0f", (now - st.lastLog) / 1e9), cells,
                cells == 0L ? 0L : st.cellHits * 100L / cells,
                st.vertexMisses, verts, st.unsaved, st.skipped);
        // Counters reset after each line, so each line covers only the interval since the previous
        // one.
        st.skipped = st.unsaved = st.vertexMisses = st.vertexHits = st.cellMisses = st.cellHits = 0L;
        st.lastLog = now;
    }
}
