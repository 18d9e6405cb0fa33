/*
 * Checks TrackedSpots, a store of Spot lists keyed by two strings and changed in units. toggle
 * adds all of a unit's spots, or removes the tracked ones when any of them is already tracked.
 * totals sums item counts over a key pair's spots, using a lookup that gives each spot's Contents.
 * Live counts are kept as snapshots, so UNLOADED or null spots still count, and a GONE spot is
 * dropped from every unit. toSaved and fromSaved convert the store to the Saved record and back.
 */
package io.github.evvanor.materialchecklist.core.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evvanor.materialchecklist.core.track.TrackedSpots.Contents;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots.Result;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots.Saved;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots.SnapshotEntry;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots.Spot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class TrackedSpotsTest {

    private static final Spot A = new Spot("overworld", 1);
    private static final Spot B = new Spot("overworld", 2);
    /**
     * This has the same number as A but another dimension, so it is a different spot.
     */
    private static final Spot C = new Spot("the_nether", 1);

    /**
     * Numbers start at 100, clear of A, B and C.
     */
    private static List<Spot> spots(int from, int count) {
        List<Spot> out = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            out.add(new Spot("overworld", 100 + i));
        }
        return out;
    }

    @Test
    void togglesWholeUnits() {
        TrackedSpots store = new TrackedSpots();
        assertEquals(Result.ADDED, store.toggle("p", "x", List.of(A, B)));
        // Overlapping one spot removes the whole unit and never completes it.
        assertEquals(Result.REMOVED, store.toggle("p", "x", List.of(B, C)));
        assertEquals(Set.of(A), store.spots("p", "x"));
        assertEquals(Result.ADDED, store.toggle("p", "x", List.of(B, C)));
        // Spots keep the order in which they were added.
        assertEquals(List.of(A, B, C), store.orderedSpots("p", "x"));
        assertEquals(Set.of(), store.spots("p", "y"));
        assertEquals(List.of(), store.orderedSpots("q", "x"));
    }

    @Test
    void capCountsSpotsNotUnits() {
        TrackedSpots store = new TrackedSpots();
        for (Spot spot : spots(0, TrackedSpots.MAX_PER_PROJECT - 1)) {
            assertEquals(Result.ADDED, store.toggle("p", "x", List.of(spot)));
        }
        // Two more spots would pass the cap, so the whole unit is refused and nothing is added.
        assertEquals(Result.FULL, store.toggle("p", "x", List.of(A, B)));
        assertEquals(TrackedSpots.MAX_PER_PROJECT - 1, store.spots("p", "x").size());
        assertEquals(Result.ADDED, store.toggle("p", "x", List.of(A)));
        assertEquals(Result.FULL, store.toggle("p", "x", List.of(B)));
        // The cap counts each key pair separately: p/y still takes a spot while p/x is full.
        assertEquals(Result.ADDED, store.toggle("p", "y", List.of(B)));
    }

    @Test
    void totalsKeepSnapshotsWhileUnloadedAndForgetGoneBlocks() {
        TrackedSpots store = new TrackedSpots();
        store.toggle("p", "x", List.of(A));
        store.toggle("p", "x", List.of(B));
        store.toggle("q", "y", List.of(A));
        Map<Spot, Contents> live = Map.of(
                A, Contents.live(Map.of("stone", 10L)),
                B, Contents.live(Map.of("stone", 5L, "dirt", 1L)));
        // Live counts add up to 10 + 5 stone and 1 dirt, and they become the snapshots of A and B.
        assertEquals(Map.of("stone", 15L, "dirt", 1L), store.totals("p", "x", live::get));

        // B reads null, which counts as unloaded too.
        Map<Spot, Contents> unloaded = Map.of(A, Contents.UNLOADED);
        assertEquals(Map.of("stone", 15L, "dirt", 1L), store.totals("p", "x", unloaded::get));

        Map<Spot, Contents> gone = Map.of(A, Contents.GONE, B, Contents.live(Map.of("dirt", 2L)));
        // A reads GONE, so it leaves every unit, q/y included, and loses its snapshot. B's new
        // live counts replace its old ones, so its 5 stone vanish.
        assertEquals(Map.of("dirt", 2L), store.totals("p", "x", gone::get));
        assertEquals(Set.of(B), store.spots("p", "x"));
        assertEquals(Set.of(), store.spots("q", "y"));
        assertEquals(Map.of(), store.snapshot(A));
        assertEquals(Map.of("dirt", 2L), store.snapshot(B));
    }

    @Test
    void removingAUnitDropsItsSnapshotOnlyOnceUntracked() {
        TrackedSpots store = new TrackedSpots();
        store.toggle("p", "x", List.of(A));
        store.toggle("q", "y", List.of(A));
        // Records a snapshot of 3 stone for A.
        store.totals("p", "x", spot -> Contents.live(Map.of("stone", 3L)));
        assertEquals(Result.REMOVED, store.toggle("p", "x", List.of(A)));
        // q/y still tracks A, so A's snapshot stays until the last removal.
        assertEquals(Map.of("stone", 3L), store.snapshot(A));
        assertEquals(Result.REMOVED, store.toggle("q", "y", List.of(A)));
        assertEquals(Map.of(), store.snapshot(A));
    }

    @Test
    void savedFormRoundTripsAndSkipsEmptyAndIncompleteParts() {
        TrackedSpots store = new TrackedSpots();
        store.toggle("p", "x", List.of(B, A));
        store.toggle("p", "y", List.of(C));
        // Toggled twice, p/y ends up empty and is left out of the saved form.
        store.toggle("p", "y", List.of(C));
        // MAX_PER_PROJECT + 1 spots in one unit are refused, so q never appears.
        store.toggle("q", "x", spots(0, TrackedSpots.MAX_PER_PROJECT + 1));
        // Only A reads live. B is unloaded and has no earlier snapshot, so only A gets a snapshot.
        store.totals("p", "x", spot -> spot.equals(A) ? Contents.live(Map.of("stone", 4L)) : Contents.UNLOADED);

        Saved saved = store.toSaved();
        assertEquals(Map.of("p", Map.of("x", List.of(B, A))), saved.tracked());
        assertEquals(List.of(new SnapshotEntry(A, Map.of("stone", 4L))), saved.snapshots());

        TrackedSpots restored = TrackedSpots.fromSaved(saved);
        assertEquals(List.of(B, A), restored.orderedSpots("p", "x"));
        assertEquals(Map.of("stone", 4L), restored.snapshot(A));

        assertTrue(TrackedSpots.fromSaved(null).toSaved().tracked().isEmpty());
        // The null map is skipped, and so are snapshot entries with a null spot or null counts.
        TrackedSpots partial = TrackedSpots.fromSaved(new Saved(null, List.of(
                new SnapshotEntry(null, Map.of("stone", 1L)), new SnapshotEntry(B, null))));
        assertEquals(new Saved(Map.of(), List.of()), partial.toSaved());
    }
}
