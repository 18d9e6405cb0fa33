/*
 * Checks that ChecklistConfig.clamp turns unset or out-of-range settings into usable ones, and
 * that Corner steps clockwise around the screen and reports its sides.
 */
package io.github.evvanor.materialchecklist.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evvanor.materialchecklist.core.config.ChecklistConfig.Corner;
import org.junit.jupiter.api.Test;

class ChecklistConfigTest {

    /**
     * Builds a config from the four values and clamps it, so each case reads as one call.
     */
    private static ChecklistConfig clamped(int rows, int radius, int seconds, Corner corner) {
        ChecklistConfig config = new ChecklistConfig();
        config.hudRows = rows;
        config.radius = radius;
        config.highlightSeconds = seconds;
        config.hudCorner = corner;
        config.clamp();
        return config;
    }

    @Test
    void clampRepairsOutOfRangeValues() {
        // Zero and null count as unset and take the defaults: 8 rows, radius 16, 30 seconds and
        // the top-right corner.
        ChecklistConfig unset = clamped(0, 0, 0, null);
        assertEquals(8, unset.hudRows);
        assertEquals(16, unset.radius);
        assertEquals(30, unset.highlightSeconds);
        assertEquals(Corner.TOP_RIGHT, unset.hudCorner);

        // Small positive values are raised to the minimums, 3 rows and radius 8, while a negative
        // lifetime falls back to the 30-second default instead of a minimum.
        ChecklistConfig low = clamped(1, 1, -5, Corner.BOTTOM_LEFT);
        assertEquals(3, low.hudRows);
        assertEquals(8, low.radius);
        assertEquals(30, low.highlightSeconds);
        assertEquals(Corner.BOTTOM_LEFT, low.hudCorner);

        // Large values are capped at 20 rows, radius 64 and 600 seconds, which highlightLifetimeMs
        // gives as 600 × 1000 ms.
        ChecklistConfig high = clamped(50, 100, 1000, Corner.TOP_LEFT);
        assertEquals(20, high.hudRows);
        assertEquals(64, high.radius);
        assertEquals(600, high.highlightSeconds);
        assertEquals(600_000L, high.highlightLifetimeMs());

        ChecklistConfig fine = clamped(12, 20, 45, Corner.TOP_LEFT);
        assertEquals(12, fine.hudRows);
        assertEquals(20, fine.radius);
        assertEquals(45, fine.highlightSeconds);
    }

    @Test
    void cornerCyclesAndReportsSides() {
        // The order runs top left, top right, bottom right, bottom left and back to top left.
        assertEquals(Corner.TOP_RIGHT, Corner.TOP_LEFT.next());
        assertEquals(Corner.BOTTOM_RIGHT, Corner.TOP_RIGHT.next());
        assertEquals(Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT.next());
        assertEquals(Corner.TOP_LEFT, Corner.BOTTOM_LEFT.next());
        assertTrue(Corner.BOTTOM_RIGHT.right() && Corner.BOTTOM_RIGHT.bottom());
        assertFalse(Corner.TOP_LEFT.right() || Corner.TOP_LEFT.bottom());
        assertTrue(Corner.TOP_RIGHT.right() && !Corner.TOP_RIGHT.bottom());
        assertTrue(Corner.BOTTOM_LEFT.bottom() && !Corner.BOTTOM_LEFT.right());
    }
}
