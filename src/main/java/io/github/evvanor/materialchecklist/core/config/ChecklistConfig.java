package io.github.evvanor.materialchecklist.core.config;

import io.github.evvanor.materialchecklist.core.search.SearchRules;

/**
 * The persisted settings for Material Checklist. Plain mutable object; {@link #clamp()} repairs
 * anything left out of range.
 */
public final class ChecklistConfig {
    /** Where the in-game HUD is anchored on screen. */
    public enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT;

        public Corner next() {
            // Cycles in declaration order, BOTTOM_LEFT wrapping to TOP_LEFT; reordering the
            // constants changes the order the settings button steps through.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean right() {
            return this == TOP_RIGHT || this == BOTTOM_RIGHT;
        }

        public boolean bottom() {
            return this == BOTTOM_LEFT || this == BOTTOM_RIGHT;
        }
    }

    public static final int DEFAULT_ROWS = 8;
    public static final int MIN_ROWS = 3;
    public static final int MAX_ROWS = 20;
    public static final int DEFAULT_HIGHLIGHT_SECONDS = 30;

    /** Whether the HUD checklist is drawn at all. */
    public boolean hudVisible = true;
    public Corner hudCorner = Corner.TOP_RIGHT;
    /** Number of item rows shown on the HUD. */
    public int hudRows = DEFAULT_ROWS;
    /** Hide completed rows. */
    public boolean hideCompleted = false;
    /** Render counts in shulker/stack notation on the HUD. */
    public boolean stackNotation = true;
    /** Search radius. */
    public int radius = SearchRules.DEFAULT_RADIUS;
    /** Highlight lifetime, in seconds. */
    public int highlightSeconds = DEFAULT_HIGHLIGHT_SECONDS;
    /** Count Ender Chest contents toward the gathered amounts. */
    public boolean countEnderChest = true;
    /** Highlight slots for missing items. */
    public boolean glowMissingSlots = true;

    /** Repair values that are out of range (e.g. a hand-edited file). */
    public void clamp() {
        // Zero is treated as unset and gets the default 8; any other value is forced into 3..20,
        // so 1 becomes 3 and 50 becomes 20.
        hudRows = hudRows == 0 ? DEFAULT_ROWS : Math.clamp(hudRows, MIN_ROWS, MAX_ROWS);
        // Zero means unset and becomes 16; every other value goes through SearchRules.clampRadius.
        radius = radius == 0 ? SearchRules.DEFAULT_RADIUS : SearchRules.clampRadius(radius);
        // Non-positive values fall back to 30 seconds; anything longer is capped at 600 seconds
        // (ten minutes).
        highlightSeconds = highlightSeconds <= 0 ? DEFAULT_HIGHLIGHT_SECONDS
                : Math.min(highlightSeconds, 10 * 60);
        if (hudCorner == null) {
            hudCorner = Corner.TOP_RIGHT;
        }
    }

    public long highlightLifetimeMs() {
        // Widening to long before multiplying keeps the product exact even for an unclamped value;
        // after clamping the maximum is 600000 ms.
        return highlightSeconds * 1000L;
    }
}
