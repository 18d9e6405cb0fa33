/*
 * Checks HighlightState's timing and visibility. fadeAlpha stays at 1 until the last 3000 of the
 * lifetime, then falls linearly to 0; a shorter lifetime fades over its whole length. visibleIn
 * also requires the same dimension and non-empty arrays.
 */
package io.github.evvanor.materialchecklist.core.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HighlightStateTest {

    private static HighlightState state(long createdAt, long lifetime) {
        return new HighlightState(new long[] {1}, new long[] {2}, "overworld", createdAt, lifetime);
    }

    @Test
    void fadesOverTheLastThreeSecondsOrTheWholeShortLifetime() {
        HighlightState state = state(1000, 10_000);
        assertEquals(1f, state.fadeAlpha(8000));
        // The highlight ends at 11,000, so the fade starts at 8000. At 9500, 1500 of the 3000
        // remain, giving 0.5.
        assertEquals(0.5f, state.fadeAlpha(9500), 1e-6);
        assertEquals(0f, state.fadeAlpha(11_000));

        assertEquals(1f, state(0, 2000).fadeAlpha(0));
        // A lifetime of 2000 fades throughout: at 1500, 500/2000 = 0.25.
        assertEquals(0.25f, state(0, 2000).fadeAlpha(1500), 1e-6);

        assertTrue(state(0, 0).expired(0));
        assertEquals(0f, state(0, 0).fadeAlpha(0));
    }

    @Test
    void visibleOnlyWhenNonEmptyLiveAndInTheSameDimension() {
        HighlightState state = state(1000, 10_000);
        assertTrue(state.visibleIn("overworld", 10_999));
        // At the end time itself the highlight is already invisible.
        assertFalse(state.visibleIn("overworld", 11_000));
        assertFalse(state.visibleIn("the_nether", 5000));
        assertFalse(new HighlightState(new long[0], new long[0], "overworld", 0, 10_000).visibleIn("overworld", 1));
        assertFalse(HighlightState.EMPTY.visibleIn("", 0));
        // The two arrays must have equal lengths.
        assertThrows(IllegalArgumentException.class,
                () -> new HighlightState(new long[] {1}, new long[0], "overworld", 0, 1));
    }
}
