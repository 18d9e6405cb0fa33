/*
 * Checks SearchRules. clampRadius holds the radius within 8..64, and cooldownOk refuses a request
 * fewer than ten ticks after the last one. truncate cuts a list to its first MAX_RESULTS items.
 */
package io.github.evvanor.materialchecklist.core.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class SearchRulesTest {

    @Test
    void clampsRadius() {
        assertEquals(64, SearchRules.clampRadius(100));
        assertEquals(8, SearchRules.clampRadius(0));
        assertEquals(20, SearchRules.clampRadius(20));
    }

    @Test
    void cooldownBlocksTenTicksUnlessNeverOrClockWentBack() {
        assertTrue(SearchRules.cooldownOk(SearchRules.NEVER_REQUESTED, 0));
        // Nine ticks after tick 100 is too soon and ten is enough. A tick earlier than the last
        // request also passes.
        assertFalse(SearchRules.cooldownOk(100, 109));
        assertTrue(SearchRules.cooldownOk(100, 110));
        assertTrue(SearchRules.cooldownOk(100, 50));
    }

    @Test
    void truncatesToTheFirstMaxResults() {
        List<Integer> atCap = IntStream.range(0, SearchRules.MAX_RESULTS).boxed().toList();
        // A list already at the cap comes back as the same instance.
        assertSame(atCap, SearchRules.truncate(atCap));
        List<Integer> over = IntStream.range(0, SearchRules.MAX_RESULTS + 9).boxed().toList();
        assertEquals(atCap, SearchRules.truncate(over));
    }
}
