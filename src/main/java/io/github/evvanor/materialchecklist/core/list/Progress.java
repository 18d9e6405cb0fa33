package io.github.evvanor.materialchecklist.core.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * Derived view of a project against a live count: rows missing-first, a completed count, and the
 * overall fraction gathered.
 */
public final class Progress {
    public record Row(Entry entry, long have, boolean done) {
        public long remaining() {
            // A manually checked row reports nothing remaining even if the player holds fewer than
            // needed.
            return done ? 0 : Math.max(0, entry.needed() - have);
        }
    }

    private final List<Row> rows;
    private final int doneCount;
    private final double fraction;

    private Progress(List<Row> rows, int doneCount, double fraction) {
        this.rows = rows;
        this.doneCount = doneCount;
        this.fraction = fraction;
    }

    /** Builds a progress view: missing rows first, completed after, overall fraction. */
    public static Progress of(List<Entry> entries, ToLongFunction<String> have) {
        final List<Row> missing = new ArrayList<>();
        final List<Row> done = new ArrayList<>();
        long needed = 0;
        long gathered = 0;
        for (Entry entry : entries) {
            // Negative counts from the source are treated as none held.
            final long count = Math.max(0, have.applyAsLong(entry.itemId()));
            final boolean isDone = entry.manuallyChecked() || count >= entry.needed();
            (isDone ? done : missing).add(new Row(entry, count, isDone));
            needed += entry.needed();
            /* A manually-checked entry counts as fully gathered for the bar. */
            gathered += isDone ? entry.needed() : Math.min(count, entry.needed());
        }
        final List<Row> rows = new ArrayList<>(missing);
        rows.addAll(done);
        return new Progress(List.copyOf(rows), done.size(),
                needed == 0 ? 0 : (double) gathered / needed);
    }

    public List<Row> rows() {
        return rows;
    }

    public int doneCount() {
        return doneCount;
    }

    public int total() {
        return rows.size();
    }

    public double fraction() {
        return fraction;
    }

    public boolean complete() {
        // An empty project is never complete.
        return !rows.isEmpty() && doneCount == rows.size();
    }
}
