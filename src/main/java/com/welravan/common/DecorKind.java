package com.welravan.common;

/** What kind of decoration a block is. PLANT, FLOWER and MUSHROOM stand upright ({@link #standsUp}); OVERLAY and CARPET lie on the
 * surface; NONE is not a decoration. */
public enum DecorKind
{
    /**
     * Ordinals set the mask bits via bit(): NONE is 1 and CARPET is 32, so reordering changes
     * every mask.
     */
    NONE, PLANT, FLOWER, MUSHROOM, OVERLAY, CARPET;

    public boolean standsUp() { return this == PLANT || this == FLOWER || this == MUSHROOM; }

    /** This ordinal's bit in a decor kind mask */
    public int bit() { return 1 << ordinal(); }
}
