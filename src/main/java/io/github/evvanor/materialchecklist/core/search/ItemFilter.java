package io.github.evvanor.materialchecklist.core.search;

import java.util.List;
import java.util.Locale;

/**
 * Filters catalogue entries by a typed query, matching the display name first
 * and the machine id as the fallback.
 *
 * <p>Pure string logic, no vanilla types. This only answers "does this one
 * entry match this normalized needle" and filters lists with it.
 */
public final class ItemFilter {

    private ItemFilter() {}

    /** Filters {@code entries} by {@code query} (blank query = everything, original order kept). */
    public static List<ItemEntry> filter(List<ItemEntry> entries, String query) {
        String needle = normalize(query);
        if (needle.isEmpty()) {
            // A blank query returns the caller's list instance itself. Only a filtered result is a
            // new, unmodifiable list.
            return entries;
        }
        return entries.stream().filter(entry -> matches(entry, needle)).toList();
    }

    /**
     * Case-insensitive substring match against the display name first, then the
     * machine id. The query is expected to be normalized once ({@link #normalize}),
     * not per entry.
     */
    public static boolean matches(ItemEntry entry, String normalizedQuery) {
        // The needle must already be lowercased, or a query with capitals never matches.
        // Locale.ROOT keeps case folding the same under every default locale.
        return entry.displayName().toLowerCase(Locale.ROOT).contains(normalizedQuery)
                || entry.id().toLowerCase(Locale.ROOT).contains(normalizedQuery);
    }

    /** Trim + lowercase, the one canonical form both sides of the comparison agree on. */
    public static String normalize(String query) {
        // A null query counts as blank, so filter() with null returns every entry.
        return query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
    }
}
