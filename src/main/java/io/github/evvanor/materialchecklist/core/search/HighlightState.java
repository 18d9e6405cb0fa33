package io.github.evvanor.materialchecklist.core.search;

/**
 * A batch of world-space boxes handed back by the server and drawn for a
 * limited lifetime, then faded. Each box is given by one entry in {@code mins} and
 * the matching entry in {@code maxs}. A record holding a long[] would break
 * equals/hashCode, so this is a plain final class with explicit pure methods.
 *
 * <p>Visibility is decided by the caller on every check: {@link #visibleIn} takes the
 * current dimension key as an argument rather than reaching for some static.
 *
 * <p>Fade: opacity ramps linearly to zero over the last {@link #FADE_MS} of the
 * lifetime. This type only knows how old it is and how to report alpha at a
 * given instant, which keeps it testable without a scheduler.
 */
public final class HighlightState {

    /** Length of the fade-out at the end of a highlight's lifetime. */
    public static final long FADE_MS = 3_000L;

    /**
     * Zero boxes, so isEmpty() is true and visibleIn() is always false for this instance, whatever
     * the dimension key or clock.
     */
    public static final HighlightState EMPTY = new HighlightState(new long[0], new long[0], "", 0L, 0L);

    private final long[] mins;
    private final long[] maxs;
    private final String dimensionKey;
    private final long createdAtMs;
    private final long lifetimeMs;

    public HighlightState(long[] mins, long[] maxs, String dimensionKey, long createdAtMs, long lifetimeMs) {
        if (mins.length != maxs.length) {
            throw new IllegalArgumentException("every highlight needs both corners: " + mins.length + " vs " + maxs.length);
        }
        // Copied in and copied again on every read, so no caller can change the stored boxes after
        // construction.
        this.mins = mins.clone();
        this.maxs = maxs.clone();
        this.dimensionKey = dimensionKey;
        this.createdAtMs = createdAtMs;
        this.lifetimeMs = lifetimeMs;
    }

    public long[] mins() {
        return mins.clone();
    }

    public long[] maxs() {
        return maxs.clone();
    }

    public int count() {
        return mins.length;
    }

    public boolean isEmpty() {
        return mins.length == 0;
    }

    /** True once the lifetime has fully elapsed at {@code nowMs}. */
    public boolean expired(long nowMs) {
        // A zero lifetime is expired at the very instant of creation, since 0 >= 0.
        return nowMs - createdAtMs >= lifetimeMs;
    }

    /**
     * True only if there is something to draw, it has not expired, and it was
     * recorded in the dimension that is current now.
     */
    public boolean visibleIn(String currentDimensionKey, long nowMs) {
        return !isEmpty() && !expired(nowMs) && dimensionKey.equals(currentDimensionKey);
    }

    /**
     * Opacity for a given instant: full 1.0 while at least {@link #FADE_MS} remain
     * on the clock, then ramps linearly down to 0.0 over the remaining
     * {@link #FADE_MS}.
     *
     * <p>When the lifetime is shorter than {@link #FADE_MS}, the ramp spans the whole
     * lifetime instead of sitting at full opacity and vanishing at the end.
     */
    public float fadeAlpha(long nowMs) {
        long remaining = createdAtMs + lifetimeMs - nowMs;
        // Matches expired(): once expired() is true, alpha is 0.
        if (remaining <= 0) {
            return 0f;
        }
        // With a 10_000 ms lifetime, 1_500 ms left gives 0.5. With a 2_000 ms lifetime, the window
        // is 2_000 and 500 ms left gives 0.25. The fadeWindow > 0 check stops a zero lifetime from
        // dividing by zero.
        long fadeWindow = Math.min(FADE_MS, lifetimeMs);
        if (fadeWindow > 0 && remaining < fadeWindow) {
            return (float) remaining / fadeWindow;
        }
        return 1f;
    }
}
