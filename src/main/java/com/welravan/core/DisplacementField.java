package com.welravan.core;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * The relief engine.
 *
 * Computes quantized vertical displacements for the corners of terrain cells
 * from a read-only {@link TerrainSampler}. A corner's displacement depends only
 * on the cells within a small neighbourhood around it.
 */
public final class DisplacementField {

    /** Corner values are quantized to 1/16 of a block. */
    public static final float QUANT = 16f;

    /** Corner type kinds. */
    static final int NONE = 0, FLAT = 1, LIP = 2, FOOT = 3, INTERIOR = 4;

    /**
     * Queries go through the type memo, lastWeight and the flood fill scratch, so one instance
     * must not be used from more than one thread at a time.
     */
    private final TerrainSampler s;
    private final FieldParams p;
    private final ArrayDeque<long[]> bfs = new ArrayDeque<>();

    /** How far decoration reaches above the ground it stands on. */
    public static final int DECOR_REACH = 2;

    /** Corner weight of the type computed or looked up last. */
    private float lastWeight;

    public DisplacementField(TerrainSampler sampler, FieldParams params) {
        this.s = sampler;
        this.p = params;
    }

    public FieldParams params() {
        return p;
    }

    /** Quantized displacement of one corner. */
    public float at(int x, int y, int z) {
        // type also sets lastWeight, which edgeValue reads, so no other type lookup may come
        // between the two.
        int t = type(x, y, z);
        float d = switch (t) {
            case LIP, FOOT -> edgeValue(t, x, z);
            case FLAT -> ramp(x, y, z);
            case INTERIOR -> subsurface(x, y, z);
            default -> 0f;
        };
        // Rounds to sixteenths: 0.30 becomes 5/16 = 0.3125.
        return quantize(d);
    }

    /** Packed displacements of the eight corners of the cell at cx,cy,cz. */
    public long corners(int cx, int cy, int cz) {
        long packed = 0;
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i steps x, bit 1 steps y and bit 2 steps z, so corner 0 is cx,cy,cz and
            // corner 7 is the opposite one.
            float d = at(cx + (i & 1), cy + ((i >> 1) & 1), cz + ((i >> 2) & 1));
            packed = CornerPack.with(packed, i, d);
        }
        return packed;
    }

    /**
     * The y of the smooth cell one or two blocks below, or MIN_VALUE when there
     * is none or something other than open air lies in between.
     */
    public int groundBelow(int cx, int cy, int cz) {
        // Only the one or two cells directly below are checked, and a cell that is neither smooth
        // nor open ends the search.
        for (int k = 1; k <= 2; k++) {
            CellKind c = s.kind(cx, cy - k, cz);
            if (c == CellKind.SMOOTH) return cy - k;
            if (c != CellKind.OPEN) return Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Corner displacements for decoration standing on the ground below: the
     * ground surface values, used for both the bottom and the top corners.
     * Zero when there is no ground.
     */
    public long decorCorners(int cx, int cy, int cz) {
        int g = groundBelow(cx, cy, cz);
        if (g == Integer.MIN_VALUE) return 0;
        long packed = 0;
        for (int i = 0; i < 4; i++) {
            // The ground's surface corners lie at g + 1, the top of the ground cell.
            float d = at(cx + (i & 1), g + 1, cz + (i >> 1));
            // Maps i to the corner index with the y bit clear. For example, i = 3 gives 5, and
            // bottom | 2 gives the top corner 7 with the same value.
            int bottom = (i & 1) | ((i >> 1) << 2);
            packed = CornerPack.with(packed, bottom, d);
            packed = CornerPack.with(packed, bottom | 2, d);
        }
        return packed;
    }

    /**
     * Corners, ground normals and height above the ground for decoration at
     * cx,cy,cz. Null when there is no ground or no displacement.
     */
    public DecorInfo decor(int cx, int cy, int cz) {
        int g = groundBelow(cx, cy, cz);
        if (g == Integer.MIN_VALUE) return null;
        long corners = decorCorners(cx, cy, cz);
        // A packed value of 0 counts as no displacement.
        if (corners == 0) return null;
        // Height above ground is 0 when the decoration stands directly on it, where g = cy - 1.
        return new DecorInfo(corners, topNormals(cx, g, cz), cy - g - 1);
    }

    /** Top normals of the ground below the decoration, zero where there is none. */
    public long decorNormals(int cx, int cy, int cz) {
        int g = groundBelow(cx, cy, cz);
        return g == Integer.MIN_VALUE ? 0L : topNormals(cx, g, cz);
    }

    /** Index bits of the direct-mapped type memo. */
    private static final int MEMO_BITS = 12;
    private final long[] memoKeys = new long[1 << MEMO_BITS];
    private final int[] memoStamps = new int[1 << MEMO_BITS];
    private final byte[] memoTypes = new byte[1 << MEMO_BITS];
    private final float[] memoWeights = new float[1 << MEMO_BITS];
    private int memoGen = 1;

    /** Invalidates every memoised corner type. */
    public void resetMemo() {
        // Stamps start at 0 and generations at 1, so a fresh or cleared slot never matches. On
        // wrap to 0 all stamps are cleared, so a stamp from an earlier round cannot match a reused
        // generation.
        if (++memoGen == 0) {
            Arrays.fill(memoStamps, 0);
            memoGen = 1;
        }
    }

    /**
     * A corner's kind from the four cells around it, memoised per generation.
     * Also sets lastWeight to the corner weight of that type.
     */
    int type(int x, int y, int z) {
        // The key keeps 26 bits of x and z and 12 bits of y, so positions that agree in those bits
        // share one memo entry.
        long k = ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
        // Multiplicative hash: the top MEMO_BITS bits of the product pick one of 4096 slots. A
        // colliding key overwrites the slot.
        int slot = (int) ((k * 0x9E3779B97F4A7C15L) >>> (64 - MEMO_BITS));
        // Both the generation and the full key must match, which is why resetMemo needs no
        // clearing.
        if (memoStamps[slot] == memoGen && memoKeys[slot] == k) {
            lastWeight = memoWeights[slot];
            return memoTypes[slot];
        }
        // computeType sets lastWeight only for LIP and FOOT. The weight is stored with the type so
        // that a memo hit restores it.
        int t = computeType(x, y, z);
        memoStamps[slot] = memoGen;
        memoKeys[slot] = k;
        memoTypes[slot] = (byte) t;
        memoWeights[slot] = lastWeight;
        return t;
    }

    /**
     * Quadrant i is the cell at x - 1 + (i & 1), z - 1 + (i >> 1). Each column is read at y - 1
     * and at y, the cells below and above the corner.
     */
    private int computeType(int x, int y, int z) {
        int nAt = 0, nLow = 0, nHigh = 0, solid = 0;
        int atMask = 0;
        int lowQ = -1, highQ = -1;
        int lowTop = 0, highTop = 0;                           // floor y of the lower/upper quadrant
        for (int i = 0; i < 4; i++) {
            int cx = x - 1 + (i & 1);
            int cz = z - 1 + (i >> 1);
            CellKind below = s.kind(cx, y - 1, cz);
            CellKind above = s.kind(cx, y, cz);
            if (below.fixesVertices() || above.fixesVertices()) return NONE;
            boolean belowSmooth = below == CellKind.SMOOTH;
            boolean aboveSmooth = above == CellKind.SMOOTH;
            // When both cells are smooth, this is higher ground. It counts as high only within
            // maxStep, and highTop is its top smooth cell, y - 1 + k.
            if (belowSmooth && aboveSmooth) {
                solid++;
                int k = stepUp(cx, y, cz);
                if (k < 0) return NONE;
                if (k <= p.maxStep) { nHigh++; highQ = i; highTop = y - 1 + k; }
            } else if (belowSmooth) {
                nAt++;
                atMask |= 1 << i;
            } else if (aboveSmooth) {
                return NONE;
            } else {
                // When neither cell is smooth, this is lower ground, counted as low only within
                // maxStep.
                int k = stepDown(cx, y - 1, cz);
                if (k < 0) return NONE;
                if (k <= p.maxStep) { nLow++; lowQ = i; lowTop = y - 1 - k; }
            }
        }
        // A solid quadrant beyond the step limit still counts toward INTERIOR, but toward neither
        // side.
        if (solid == 4) return INTERIOR;
        if (nAt == 4) return FLAT;
        // An edge needs at least one quadrant at level and exactly one other side, either low or
        // high.
        if (nAt == 0 || (nLow > 0 && nHigh > 0) || (nLow == 0 && nHigh == 0)) return NONE;
        // Two level quadrants on a diagonal (0 and 3, or 1 and 2) form a saddle, which is left
        // alone.
        if (nAt + nLow + nHigh == 4 && (atMask == 0b1001 || atMask == 0b0110)) return NONE; // diagonal pair
        // This is the lowest level quadrant. lowQ and highQ hold the last matching quadrant found.
        int atQ = Integer.numberOfTrailingZeros(atMask);
        if (nLow > 0) {
            // Lip: ground at this level next to lower ground.
            if (!regionsBigEnough(x, z, atQ, y - 1, lowQ, lowTop)) return NONE;
            if (tooRough(x, y - 1, z)) return NONE;
            // Here the level side is the upper one. One level quadrant against three low gives the
            // outer weight, three against one gives the inner weight, and two against two is a
            // straight edge with weight 1.
            lastWeight = cornerWeight(nAt, nLow);
            return LIP;
        }
        // Foot: ground at this level next to higher ground.
        if (!regionsBigEnough(x, z, highQ, highTop, atQ, y - 1)) return NONE;
        if (tooRough(x, y - 1, z)) return NONE;
        lastWeight = cornerWeight(nHigh, nAt);
        return FOOT;
    }

    /**
     * Weight of an edge corner: 1 on a straight edge, otherwise the outer or
     * inner corner weight depending on which side has more quadrants.
     */
    private float cornerWeight(int nUpper, int nLower) {
        if (nUpper == nLower) return 1f;
        return nUpper < nLower ? p.outerCornerWeight : p.innerCornerWeight;
    }

    /** Blocks down to smooth ground, -1 on any other cell, MAX_VALUE beyond the step limit. */
    private int stepDown(int cx, int cy, int cz) {
        for (int k = 1; k <= p.maxStep; k++) {
            CellKind c = s.kind(cx, cy - k, cz);
            if (c == CellKind.SMOOTH) return k;
            if (c != CellKind.OPEN) return -1;
        }
        return Integer.MAX_VALUE;
    }

    /** Blocks up to open air, -1 on any other cell, MAX_VALUE beyond the step limit. */
    private int stepUp(int cx, int cy, int cz) {
        for (int k = 1; k <= p.maxStep; k++) {
            CellKind c = s.kind(cx, cy + k, cz);
            if (c == CellKind.OPEN) return k;
            if (c != CellKind.SMOOTH) return -1;
        }
        return Integer.MAX_VALUE;
    }

    /** Signed edge lift. Negative drops it. */
    private float edgeValue(int t, int x, int z) {
        // The cap keeps (drop + raise) * vary at most 1. For example, drop = raise = 0.5 with full
        // variability could reach vary = 2, which is capped to 1. The 0.001 floor avoids dividing
        // by zero when both are 0.
        float vary = Math.min(variation(x, z), 1f / Math.max(0.001f, p.drop + p.raise));
        // Lips go down by drop and feet up by raise, both scaled by the weight set by the
        // preceding type call.
        return t == LIP ? -p.drop * vary * lastWeight : p.raise * vary * lastWeight;
    }

    /** Separable falloff weights per ramp width, indexed by distance. */
    private static final float[][] KERNEL = {
            /*0*/ {1f}, /*1*/ {0.5f, 0.25f}, /*2*/ {0.375f, 0.25f, 0.0625f},
            /*3*/ {0.3125f, 0.234375f, 0.09375f, 0.015625f}
    };

    /** Weighted sum of the edge values of nearby lip and foot corners. */
    private float ramp(int x, int y, int z) {
        int r = p.rampWidth;
        if (r <= 0) return 0f;
        // Each KERNEL row sums to 1 over distances -r..r; for width 2 that is 0.375 + 2 * (0.25 +
        // 0.0625). rampWidth is clamped to 0..3, so the row always exists.
        float[] g = KERNEL[r];
        float sum = 0f;
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                if (dx == 0 && dz == 0) continue;
                int t = type(x + dx, y, z + dz);
                // The centre is skipped. For width 1, a straight lip along one side (dz = -1 and
                // dx = -1, 0, 1) adds 0.0625 + 0.125 + 0.0625 = 0.25 of the edge value.
                if (t == LIP || t == FOOT) sum += g[Math.abs(dx)] * g[Math.abs(dz)] * edgeValue(t, x + dx, z + dz);
            }
        }
        return sum;
    }

    /** Sentinel for "no top face normal here". */
    public static final int NORMAL_UNSET = 0;

    /**
     * Top-face normals for the cell at cx,cy,cz, one (x,z) byte pair per top
     * corner, 16 bits each. Slopes come from the surface heights of the
     * neighbouring columns. Zero for corners that are not surface corners.
     */
    public long topNormals(int cx, int cy, int cz) {
        long packed = 0;
        // The top corners of the cell lie at cy + 1.
        int y = cy + 1;
        for (int i = 0; i < 4; i++) {
            int x = cx + (i & 1);
            int z = cz + (i >> 1);
            int t = type(x, y, z);
            if (t != FLAT && t != LIP && t != FOOT) continue;
            float h0 = y + at(x, y, z);
            float hxm = surfaceAt(x - 1, y, z), hxp = surfaceAt(x + 1, y, z);
            float hzm = surfaceAt(x, y, z - 1), hzp = surfaceAt(x, y, z + 1);
            float sx = slope(hxm, h0, hxp);
            float sz = slope(hzm, h0, hzp);
            float len = (float) Math.sqrt(sx * sx + 1 + sz * sz);
            // The normal is (-sx, 1, -sz) / len. Its x and z parts map from -1..1 to bytes 1..255,
            // with 128 for level ground. Since each byte is at least 1, a computed pair is never
            // NORMAL_UNSET.
            int bx = Math.round(-sx / len * 127) + 128;
            int bz = Math.round(-sz / len * 127) + 128;
            packed |= (long) ((bx | (bz << 8)) & 0xFFFF) << (i * 16);
        }
        return packed;
    }

    /** Central difference where both sides are known, else one-sided. */
    private static float slope(float before, float h0, float after) {
        boolean hasBefore = !Float.isNaN(before);
        boolean hasAfter = !Float.isNaN(after);
        // The two neighbours are two blocks apart, hence the factor of one half.
        if (hasAfter && hasBefore) return (after - before) * 0.5f;
        if (hasAfter) return after - h0;
        if (hasBefore) return h0 - before;
        return 0f;
    }

    /**
     * Surface y of the column at x,z, checking the corner at y, then one
     * above, then one below. NaN where none is a surface corner.
     */
    private float surfaceAt(int x, int y, int z) {
        for (int k = 0; k < 3; k++) {
            // The order 0, +1, -1 prefers the same level when more than one matches.
            int yy = y + (k == 0 ? 0 : k == 1 ? 1 : -1);
            int t = type(x, yy, z);
            if (t == FLAT || t == LIP || t == FOOT) return yy + at(x, yy, z);
        }
        return Float.NaN;
    }

    /** Interior corner: the surface value above it, fading with depth. */
    private float subsurface(int x, int y, int z) {
        // Walks up to the first corner that is not INTERIOR. A subsurfaceDepth of 0 gives 0.
        for (int k = 1; k <= p.subsurfaceDepth; k++) {
            int t = type(x, y + k, z);
            if (t == INTERIOR) continue;
            float surface = switch (t) {
                // edgeValue reads lastWeight from the type call just above.
                case LIP, FOOT -> edgeValue(t, x, z);
                case FLAT -> ramp(x, y + k, z);
                default -> 0f;
            };
            // Fades linearly. With depth 2, one block below the surface keeps 2/3 of the value and
            // two blocks below keep 1/3.
            return surface * (1 - (float) k / (p.subsurfaceDepth + 1));
        }
        return 0f;
    }

    /**
     * Whether the upper and the lower quadrant at an edge corner both belong
     * to surface regions large enough, or fitting enough, to be smoothed.
     */
    private boolean regionsBigEnough(int x, int z, int hiQ, int highTop, int loQ, int lowTop) {
        // hiQ and loQ are quadrants numbered as in computeType and are mapped to their cells
        // below.
        if (p.minRegionSize <= 1) return true;
        return regionOk(x - 1 + (hiQ & 1), z - 1 + (hiQ >> 1), highTop)
                && regionOk(x - 1 + (loQ & 1), z - 1 + (loQ >> 1), lowTop);
    }

    /** Passes a big enough region, or a small one that fits the surface around it. */
    private boolean regionOk(int cx, int cz, int top) {
        int n = regionSize(cx, cz, top);
        if (n >= p.minRegionSize) return true;
        // A count of 0 means the start cell is not a surface cell at top.
        return n > 0 && fitsSurroundingSurface(cx, cz, top);
    }

    /** Flood fill scratch, reused; holds the members of the last region. */
    private final long[] members = new long[16];
    private int memberCount;

    /** Half-width of the fit window. */
    static final int FIT_RADIUS = 3;

    /**
     * Size of the surface region at topY containing cx,cz, counted up to
     * minRegionSize. Records the visited members for the fit.
     */
    private int regionSize(int cx, int cz, int topY) {
        int limit = p.minRegionSize;
        memberCount = 0;
        if (!isSurface(cx, topY, cz)) return 0;
        bfs.clear();
        // Each of at most limit polled cells adds at most four neighbour keys, so limit * 4 + 4
        // entries cover the start cell and all of them.
        long[] visited = new long[limit * 4 + 4];
        int nVisited = 0;
        visited[nVisited++] = key(cx, cz);
        bfs.add(new long[]{cx, cz});
        int count = 0;
        while (!bfs.isEmpty() && count < limit) {
            long[] c = bfs.poll();
            count++;
            // minRegionSize is at most 16, so every counted cell is recorded.
            if (memberCount < members.length) members[memberCount++] = key((int) c[0], (int) c[1]);
            for (int d = 0; d < 4; d++) {
                int nx = (int) c[0] + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int nz = (int) c[1] + (d == 2 ? 1 : d == 3 ? -1 : 0);
                long k = key(nx, nz);
                boolean seen = false;
                for (int j = 0; j < nVisited; j++) {
                    if (visited[j] == k) {
                        seen = true;
                        break;
                    }
                }
                // Non-surface neighbours are marked as visited too, so each cell is tested only
                // once.
                if (!seen && nVisited < visited.length) {
                    visited[nVisited++] = k;
                    if (isSurface(nx, topY, nz)) bfs.add(new long[]{nx, nz});
                }
            }
        }
        return count;
    }

    private final double[][] normal = new double[6][7];

    /**
     * Whether a small region fits the quadric fitted to the columns around it,
     * leaving the region's own columns out of the fit.
     */
    private boolean fitsSurroundingSurface(int cx, int cz, int topY) {
        if (p.peakTolerance < 0f) return false; // fitting disabled
        // Only the current members are copied, because entries past memberCount belong to earlier
        // regions.
        double[] r = fit(cx, cz, topY, Arrays.copyOf(members, memberCount));
        return r != null && Math.abs(r[0]) <= p.peakTolerance && r[1] <= FIT_MAX_RMS;
    }

    /**
     * Least squares quadric over the column tops within FIT_RADIUS of cx,cz,
     * relative to topY, skipping the excluded columns. Returns [peak, rms]
     * where peak is the negated height of the quadric at the centre and rms
     * the residual of the columns. Null when too few columns are found or the
     * system is singular.
     */
    double[] fit(int cx, int cz, int topY, long[] exclude) {
        // solve swaps and reduces rows in place, so the matrix must be cleared on every call.
        for (double[] row : normal) Arrays.fill(row, 0.0);
        int n = 0;
        int rr = FIT_RADIUS * 2 + 1;
        int[] us = new int[rr * rr], vs = new int[rr * rr], hs = new int[rr * rr];
        double[] phi = new double[6];
        for (int v = -FIT_RADIUS; v <= FIT_RADIUS; v++) {
            for (int u = -FIT_RADIUS; u <= FIT_RADIUS; u++) {
                long k = key(cx + u, cz + v);
                boolean skip = false;
                for (long e : exclude) {
                    if (e == k) {
                        skip = true;
                        break;
                    }
                }
                if (skip) continue;
                int h = columnTop(cx + u, cz + v, topY, FIT_RADIUS + p.maxStep + 1);
                if (h == Integer.MIN_VALUE) continue;
                h -= topY;
                // The basis is 1, u, v, u², v², uv. Each column adds its outer product to the
                // normal equations, with h in column 6.
                phi[0] = 1;
                phi[1] = u;
                phi[2] = v;
                phi[3] = (double) u * u;
                phi[4] = (double) v * v;
                phi[5] = (double) u * v;
                for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) normal[r][c] += phi[r] * phi[c];
                    normal[r][6] += phi[r] * h;
                }
                us[n] = u;
                vs[n] = v;
                hs[n] = h;
                n++;
            }
        }
        // At least twice the six unknowns are required, out of the 49 columns in the 7x7 window.
        if (n < 12) return null; // too few columns to fit
        double[] b = solve(normal);
        if (b == null) return null;
        double sq = 0;
        for (int i = 0; i < n; i++) {
            double u = us[i], v = vs[i];
            double pred = b[0] + b[1] * u + b[2] * v + b[3] * u * u + b[4] * v * v + b[5] * u * v;
            sq += (hs[i] - pred) * (hs[i] - pred);
        }
        // b[0] is the fitted height at the centre relative to topY, so a region lying level with
        // its surroundings gives a peak near 0.
        return new double[]{-b[0], Math.sqrt(sq / n)};
    }

    /** Largest rms deviation of the columns from the fitted quadric. */
    static final double FIT_MAX_RMS = 0.4;

    /** Whether a single column fits the quadric fitted to the columns around it. */
    private boolean coherentColumn(int cx, int cz, int top) {
        if (p.peakTolerance < 0f) return false;
        // Only the column itself is left out of the fit.
        double[] r = fit(cx, cz, top, new long[]{key(cx, cz)});
        return r != null && Math.abs(r[0]) <= p.peakTolerance && r[1] <= FIT_MAX_RMS;
    }

    /** Gaussian elimination for the 6x6 system, null where singular. */
    private static double[] solve(double[][] m) {
        int n = 6;
        for (int col = 0; col < n; col++) {
            int piv = col;
            for (int r = col + 1; r < n; r++)
                if (Math.abs(m[r][col]) > Math.abs(m[piv][col])) piv = r;
            // Partial pivoting picks the largest remaining entry in the column. A pivot below 1e-9
            // is treated as singular.
            if (Math.abs(m[piv][col]) < 1e-9) return null;
            double[] t = m[col];
            m[col] = m[piv];
            m[piv] = t;
            for (int r = col + 1; r < n; r++) {
                double f = m[r][col] / m[col][col];
                for (int c = col; c <= n; c++) m[r][c] -= f * m[col][c];
            }
        }
        double[] x = new double[n];
        for (int r = n - 1; r >= 0; r--) {
            double acc = m[r][n];
            for (int c = r + 1; c < n; c++) acc -= m[r][c] * x[c];
            x[r] = acc / m[r][r];
        }
        return x;
    }

    /** A smooth cell with open air above it. */
    private boolean isSurface(int cx, int topY, int cz) {
        return s.kind(cx, topY, cz) == CellKind.SMOOTH
                && s.kind(cx, topY + 1, cz) == CellKind.OPEN;
    }

    private static long key(int x, int z) {
        // x goes in the high 32 bits and z in the low 32, so every pair gets its own key.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Whether the column tops around the corner curve more than maxRoughness
     * along x or z, where the curved column does not fit its surroundings.
     */
    private boolean tooRough(int x, int yRef, int z) {
        if (p.maxRoughness < 0f) return false;
        // Rows -1 and 0 are the two rows of cells touching the corner, checked along x and then
        // along z.
        for (int row = -1; row <= 0; row++) {
            if (secondDiffTooBig(x, z + row, yRef, true)) return true;
            if (secondDiffTooBig(z, x + row, yRef, false)) return true;
        }
        return false;
    }

    private boolean secondDiffTooBig(int a, int b, int yRef, boolean alongX) {
        int[] h = new int[4];
        for (int i = 0; i < 4; i++) {
            // Four columns, two on each side of the corner. Second differences are centred on the
            // middle two.
            int ca = a - 2 + i;
            h[i] = alongX ? columnTop(ca, b, yRef) : columnTop(b, ca, yRef);
        }
        for (int i = 1; i <= 2; i++) {
            if (h[i - 1] == Integer.MIN_VALUE || h[i] == Integer.MIN_VALUE || h[i + 1] == Integer.MIN_VALUE) continue;
            // Gaps, and steps above maxStep, are not judged here.
            if (Math.abs(h[i] - h[i - 1]) > p.maxStep || Math.abs(h[i + 1] - h[i]) > p.maxStep) continue;
            // For example, tops 0, 1, 0 give |0 - 2 + 0| = 2, which exceeds a maxRoughness of 1.
            if (Math.abs(h[i - 1] - 2 * h[i] + h[i + 1]) <= p.maxRoughness) continue;
            int ca = a - 2 + i;
            int cx = alongX ? ca : b, cz = alongX ? b : ca;
            // A curved column is rough when it lies in a straight strip across the curve, or when
            // it does not fit the quadric of its surroundings.
            if (isStrip(cx, cz, h[i], alongX) || !coherentColumn(cx, cz, h[i])) return true;
        }
        return false;
    }

    /** Whether the columns on both sides across the curve lie in a straight line with this one. */
    private boolean isStrip(int cx, int cz, int top, boolean curvedAlongX) {
        int before = curvedAlongX ? columnTop(cx, cz - 1, top) : columnTop(cx - 1, cz, top);
        int after = curvedAlongX ? columnTop(cx, cz + 1, top) : columnTop(cx + 1, cz, top);
        if (before == Integer.MIN_VALUE || after == Integer.MIN_VALUE) return false;
        return before - 2 * top + after == 0;
    }

    /** The surface top of a column, searched downward around the reference level. */
    private int columnTop(int cx, int cz, int yRef) {
        return columnTop(cx, cz, yRef, p.maxStep + 2);
    }

    private int columnTop(int cx, int cz, int yRef, int range) {
        // Scans downward, so the highest smooth cell in the window with a non-smooth cell above it
        // wins.
        for (int y = yRef + range; y >= yRef - range; y--)
            if (s.kind(cx, y, cz) == CellKind.SMOOTH && s.kind(cx, y + 1, cz) != CellKind.SMOOTH) return y;
        return Integer.MIN_VALUE;
    }

    /**
     * Deterministic factor in [1-variability, 1+variability] keyed on the
     * corner plus the seed.
     */
    private float variation(int x, int z) {
        if (p.variability <= 0f) return 1f;
        // The same seed and corner always give the same factor.
        long h = p.seed ^ (x * -0x61C8864680B583EBL) ^ (z * -4417276706812531889L);
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        // The top 24 bits give u in [0, 1), so the factor lies in [1 - variability, 1 +
        // variability).
        float u = (h >>> 40) / 16777216f;
        return 1f + p.variability * (u * 2 - 1);
    }

    /** Rounds to the nearest 1/16 block, folding negative zero to zero. */
    static float quantize(float d) {
        float q = Math.round(d * QUANT) / QUANT;
        return q == 0f ? 0f : q;
    }
}
