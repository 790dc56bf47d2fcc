package com.welravan.core;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Cache de valores por celda, de acceso directo por ranura. Las entradas caducan por cambio de
 * propietario o de parametros, por la epoca global, por el contador de su region de chunks y
 * por tiempo.
 */
public final class CornerCache {

    private static final int REGION_BITS = 12;
    /**
     * 4096 counters are shared by every cache. Chunks that hash to the same counter invalidate
     * each other, which only causes extra misses.
     */
    private static final AtomicIntegerArray REGIONS = new AtomicIntegerArray(1 << REGION_BITS);
    private static final AtomicInteger EPOCH = new AtomicInteger();
    // Vida maxima de una entrada, en segundos.
    private static final int TTL_SECONDS = 30;
    // Cada cuantas consultas se relee el reloj.
    private static final int CLOCK_EVERY = 256;

    private final int bits;
    /**
     * Direct-mapped: one entry per slot. A store overwrites whatever key occupied the slot.
     */
    private final long[] keys;
    private final long[] vals;
    private final int[] stamps;
    private final int[] zones;
    private final int[] born;
    private int gen = 1;
    private Object owner;
    private Object params;
    private int epoch = -1;
    private int calls;
    private int now = clock();
    private long value;
    private int pendingZone;

    public CornerCache() {
        this(13);
    }

    public CornerCache(int bits) {
        this.bits = bits;
        int cap = 1 << bits;
        keys = new long[cap];
        vals = new long[cap];
        stamps = new int[cap];
        zones = new int[cap];
        born = new int[cap];
    }

    /** Invalida todas las caches incrementando la epoca global. */
    public static void invalidateAll() {
        EPOCH.incrementAndGet();
    }

    /**
     * Invalida las regiones de chunk que cubren el area de radio {@code r} alrededor de x, z.
     */
    public static void invalidateArea(int x, int z, int r) {
        // The shift floors negative coordinates too, e.g. x=-1 falls in chunk -1. Every chunk
        // overlapping [x-r, x+r] is bumped.
        for (int cx = (x - r) >> 4; cx <= (x + r) >> 4; cx++)
            for (int cz = (z - r) >> 4; cz <= (z + r) >> 4; cz++)
                REGIONS.incrementAndGet(region(cx, cz));
    }

    /**
     * Empaqueta x y z (26 bits cada uno) e y (12 bits) en un long.
     */
    public static long key(int x, int y, int z) {
        // The fields total 64 bits. Coordinates wider than their field alias other cells, e.g.
        // y=-1 is stored as 0xFFF.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | (y & 0xFFF);
    }

    public boolean lookup(Object owner, Object params, int x, int y, int z) {
        // Owner and params are compared by reference.
        if (owner != this.owner || params != this.params || epoch != EPOCH.get()) reset(owner, params);
        // now is refreshed only every 256 calls, so entry age lags by however long those calls
        // took.
        if ((++calls & (CLOCK_EVERY - 1)) == 0) now = clock();
        long key = key(x, y, z);
        int slot = slot(key);
        int zone = REGIONS.get(region(x >> 4, z >> 4));
        if (stamps[slot] == gen && keys[slot] == key
                && zones[slot] == zone && now - born[slot] < TTL_SECONDS) {
            value = vals[slot];
            return true;
        }
        // store reuses this zone, so it must follow a missed lookup for the same coordinates.
        pendingZone = zone;
        return false;
    }

    public long value() {
        return value;
    }

    public void store(int x, int y, int z, long v) {
        long key = key(x, y, z);
        int slot = slot(key);
        stamps[slot] = gen;
        keys[slot] = key;
        vals[slot] = v;
        zones[slot] = pendingZone;
        born[slot] = now;
    }

    /** Descarta todas las entradas cambiando de generacion; los sellos solo se limpian
        cuando la generacion da la vuelta. */
    private void reset(Object owner, Object params) {
        this.owner = owner;
        this.params = params;
        epoch = EPOCH.get();
        // When gen wraps to 0 the stamps are cleared, so entries from an earlier pass through the
        // same generation cannot match.
        if (++gen == 0) {
            Arrays.fill(stamps, 0);
            gen = 1;
        }
    }

    /* Hash multiplicativo de la clave a una ranura. */
    private int slot(long key) {
        // This keeps the top bits of the product, e.g. bits=14 gives 16384 slots.
        return (int) ((key * 0x9E3779B97F4A7C15L) >>> (64 - bits));
    }

    private static int region(int cx, int cz) {
        return cx * (int) 0x9E3779B1 + cz * (int) 0x85EBCA77 >>> (32 - REGION_BITS);
    }

    private static int clock() {
        return (int) (System.nanoTime() / 1_000_000_000L);
    }
}
