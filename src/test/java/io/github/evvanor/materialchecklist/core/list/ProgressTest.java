/*
 * Checks how Progress builds rows from list entries and a lookup of held counts, and checks its
 * ordering, done count, fraction and completion rule.
 */
package io.github.evvanor.materialchecklist.core.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ProgressTest {

    @Test
    void ordersMissingFirstAndMeasuresGathered() {
        List<Entry> entries = List.of(
                new Entry("a", 10, false), new Entry("b", 4, false),
                new Entry("c", 6, true), new Entry("d", 5, false));
        // c is missing from the map and so defaults to 0, while d's -2 tests a negative holding.
        Map<String, Long> have = Map.of("a", 3L, "b", 9L, "d", -2L);
        Progress progress = Progress.of(entries, id -> have.getOrDefault(id, 0L));

        List<Progress.Row> rows = progress.rows();
        // The unfinished rows a and d come before the finished row b and the checked row c.
        assertEquals(List.of("a", "d", "b", "c"), rows.stream().map(r -> r.entry().itemId()).toList());
        assertEquals(List.of(7L, 5L, 0L, 0L), rows.stream().map(Progress.Row::remaining).toList());
        // d's negative count is shown as 0.
        assertEquals(0, rows.get(1).have());
        assertEquals(2, progress.doneCount());
        assertEquals(4, progress.total());
        // a 3 + b capped at 4 + c checked 6 + d 0, over 25 needed.
        assertEquals(13.0 / 25, progress.fraction(), 1e-9);
        assertFalse(progress.complete());
    }

    @Test
    void completeNeedsEveryRowDoneAndAtLeastOneRow() {
        Progress empty = Progress.of(List.of(), id -> 0);
        // An empty list is never complete, and its fraction is 0 rather than the result of a
        // division by zero.
        assertFalse(empty.complete());
        assertEquals(0.0, empty.fraction());

        // a has 2 of the 2 it needs and b is checked, so every row is done.
        Progress done = Progress.of(List.of(new Entry("a", 2, false), new Entry("b", 3, true)), id -> 2);
        assertTrue(done.complete());
        assertEquals(1.0, done.fraction(), 1e-9);
    }
}
