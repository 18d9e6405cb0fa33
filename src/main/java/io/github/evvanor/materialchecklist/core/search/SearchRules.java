package io.github.evvanor.materialchecklist.core.search;

import java.util.List;

/** Search units with no game types in them. */
public final class SearchRules {

    public static final int MIN_RADIUS = 8;
    public static final int MAX_RADIUS = 64;
    public static final int DEFAULT_RADIUS = 16;
    public static final int MAX_RESULTS = 512;
    public static final int COOLDOWN_TICKS = 10;

    /** "Never searched yet": any real tick is later than this. */
    public static final long NEVER_REQUESTED = Long.MIN_VALUE;

    private SearchRules() {}

    public static int clampRadius(int radius) {
        // Example: 100 becomes 64 and 0 becomes 8.
        return Math.clamp(radius, MIN_RADIUS, MAX_RADIUS);
    }

    /**
     * Per-player cooldown: a last request tick that lies in the future (the
     * clock went backwards) does not block.
     */
    public static boolean cooldownOk(long lastTick, long nowTick) {
        // The sentinel is handled first because nowTick - Long.MIN_VALUE overflows to a negative
        // number and would block forever.
        if (lastTick == NEVER_REQUESTED || nowTick < lastTick) {
            return true;
        }
        // Example: last request at tick 100 blocks tick 109 and allows tick 110.
        return nowTick - lastTick >= COOLDOWN_TICKS;
    }

    /**
     * Hard cap on the number of results; longer lists are cut to the first
     * {@link #MAX_RESULTS}.
     */
    public static <T> List<T> truncate(List<T> results) {
        // The copy detaches the result from the long backing list. List.copyOf throws on null
        // elements, but only for lists longer than the cap.
        return results.size() <= MAX_RESULTS ? results : List.copyOf(results.subList(0, MAX_RESULTS));
    }
}
