package io.github.evvanor.materialchecklist.core.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The "tracked containers" store (player -> project -> spots): spots are
 * toggled as a unit (e.g. both halves of a double chest), capped at 256
 * per project, and the last-seen snapshot is KEPT when a tracked spot
 * unloads (sticky positives) — only a confirmed block-gone forgets a spot.
 *
 * <p>Positions are packed longs, not BlockPos, which keeps this class free of
 * game types.
 */
public final class TrackedSpots {

    /**
     * The cap counts spots, not units, so a double chest uses two of the 256.
     */
    public static final int MAX_PER_PROJECT = 256;

    /** A tracked block: dimension key (namespaced id) + packed position. */
    public record Spot(String dimension, long pos) {}

    /** What toggling a unit produced. */
    public enum Result { ADDED, REMOVED, FULL }

    /**
     * What a live-read of one spot found: a non-loaded container must never be
     * mistaken for a gone one. LIVE carries the current contents, UNLOADED
     * means "keep your snapshot", GONE means the block itself is no longer
     * there.
     */
    public record Contents(State state, Map<String, Long> counts) {
        public enum State { LIVE, UNLOADED, GONE }

        public static final Contents UNLOADED = new Contents(State.UNLOADED, Map.of());
        public static final Contents GONE = new Contents(State.GONE, Map.of());

        public static Contents live(Map<String, Long> counts) {
            // Map.copyOf makes the counts immutable and separate from the caller's map, and it
            // rejects null keys or values.
            return new Contents(State.LIVE, Map.copyOf(counts));
        }
    }

    /** Plain saved form of the store: tracked spots per player and project, plus snapshots. */
    public record Saved(
            Map<String, Map<String, List<Spot>>> tracked,
            List<SnapshotEntry> snapshots) {}

    public record SnapshotEntry(Spot spot, Map<String, Long> counts) {}

    /**
     * LinkedHashSet keeps insertion order for orderedSpots() and totals(), and it absorbs
     * duplicate spots.
     */
    private final Map<String, Map<String, LinkedHashSet<Spot>>> byPlayer = new HashMap<>();
    /**
     * Snapshots are keyed by spot alone, so every player and project tracking the same block
     * shares one.
     */
    private final Map<Spot, Map<String, Long>> snapshots = new HashMap<>();

    /**
     * Whole-unit toggle: if ANY spot of the unit is tracked, the unit is
     * removed, otherwise it is added — but only if it fits under the cap.
     */
    public Result toggle(String player, String project, List<Spot> unit) {
        // The empty player and project entries stay even when the result is FULL. toSaved() skips
        // them.
        var set = byPlayer.computeIfAbsent(player, p -> new HashMap<>())
                .computeIfAbsent(project, p -> new LinkedHashSet<>());
        // Overlap with any single spot removes the whole unit. A partly tracked unit is never
        // completed.
        if (unit.stream().anyMatch(set::contains)) {
            unit.forEach(set::remove);
            // The snapshot survives while another player or project still tracks the spot.
            unit.forEach(this::dropSnapshotIfUnused);
            return Result.REMOVED;
        }
        // Example: 255 tracked plus a two-spot double chest is 257 > 256, so the result is FULL
        // and nothing is added.
        if (set.size() + unit.size() > MAX_PER_PROJECT) {
            return Result.FULL;
        }
        set.addAll(unit);
        return Result.ADDED;
    }

    public Set<Spot> spots(String player, String project) {
        var projects = byPlayer.get(player);
        var set = projects == null ? null : projects.get(project);
        return set == null ? Set.of() : Set.copyOf(set);
    }

    /** Spots in the order they were added. */
    public List<Spot> orderedSpots(String player, String project) {
        var projects = byPlayer.get(player);
        var set = projects == null ? null : projects.get(project);
        return set == null ? List.of() : List.copyOf(set);
    }

    public Map<String, Long> snapshot(Spot spot) {
        return snapshots.getOrDefault(spot, Map.of());
    }

    /**
     * The live read: per spot, use fresh contents and store them as the
     * new snapshot, keep the snapshot while the chunk is unloaded, or forget
     * a spot whose block is gone. The caller provides the world-specific
     * reading, so this stays pure.
     */
    public Map<String, Long> totals(String player, String project,
                                    Function<Spot, Contents> world) {
        Map<String, Long> totals = new HashMap<>();
        // orderedSpots() returns a copy, so forget() can change the underlying set during this
        // loop.
        for (Spot spot : orderedSpots(player, project)) {
            var contents = world.apply(spot);
            // A null reading is treated as UNLOADED, which keeps the snapshot instead of
            // forgetting the spot.
            Map<String, Long> counts = switch (contents == null ? Contents.State.UNLOADED : contents.state()) {
                case LIVE -> {
                    var live = contents.counts();
                    // The fresh counts replace the snapshot, so a later UNLOADED read reports
                    // these.
                    snapshots.put(spot, live);
                    yield live;
                }
                case GONE -> {
                    // This removes the spot from every player and project, not only the one being
                    // totalled.
                    forget(spot);
                    yield null;
                }
                case UNLOADED -> snapshot(spot);
            };
            if (counts != null) {
                // Counts for the same item are summed across spots. Example: chests holding 10 and
                // 5 give 15.
                counts.forEach((item, n) -> totals.merge(item, n, Long::sum));
            }
        }
        return totals;
    }

    /**
     * Drops the spot's snapshot once no player or project tracks it any more —
     * an orphaned snapshot would keep a stale last-seen count around.
     */
    private void dropSnapshotIfUnused(Spot spot) {
        // This scans every tracked set of every player, so the cost grows with the whole store.
        for (var projects : byPlayer.values()) {
            for (var set : projects.values()) {
                if (set.contains(spot)) {
                    return;
                }
            }
        }
        snapshots.remove(spot);
    }

    public void forget(Spot spot) {
        for (var projects : byPlayer.values()) {
            for (var set : projects.values()) {
                // Emptied sets are left in place. toSaved() omits them.
                set.remove(spot);
            }
        }
        snapshots.remove(spot);
    }

    public Saved toSaved() {
        Map<String, Map<String, List<Spot>>> tracked = new HashMap<>();
        byPlayer.forEach((player, projects) -> {
            Map<String, List<Spot>> out = new HashMap<>();
            projects.forEach((project, set) -> {
                // Empty projects, and players left with no projects, are not written.
                if (!set.isEmpty()) {
                    out.put(project, new ArrayList<>(set));
                }
            });
            if (!out.isEmpty()) {
                tracked.put(player, out);
            }
        });
        List<SnapshotEntry> saved = new ArrayList<>();
        snapshots.forEach((spot, counts) -> saved.add(new SnapshotEntry(spot, counts)));
        return new Saved(tracked, saved);
    }

    /** Tolerant: missing parts and incomplete snapshot entries are skipped. */
    public static TrackedSpots fromSaved(Saved saved) {
        var store = new TrackedSpots();
        if (saved == null) {
            return store;
        }
        if (saved.tracked() != null) {
            saved.tracked().forEach((player, projects) ->
                    projects.forEach((project, list) ->
                            store.byPlayer.computeIfAbsent(player, p -> new HashMap<>())
                                    .put(project, new LinkedHashSet<>(list))));
        }
        if (saved.snapshots() != null) {
            for (var entry : saved.snapshots()) {
                if (entry.spot() != null && entry.counts() != null) {
                    store.snapshots.put(entry.spot(), Map.copyOf(entry.counts()));
                }
            }
        }
        return store;
    }
}
