/*
 * Holds a named list of entries. The compact constructor replaces a null or blank name with
 * Untitled and strips any other name. It stores an unmodifiable copy of the entries, so each edit
 * method builds a new list and passes it through that constructor.
 */
package io.github.evvanor.materialchecklist.core.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A materials list: an id, a name, and its entries. Immutable — every edit yields a fresh
 * record.
 */
public record Project(String id, String name, List<Entry> entries) {
    public static final String UNTITLED = "Untitled";

    public Project {
        name = name == null || name.isBlank() ? UNTITLED : name.strip();
        entries = entries == null ? List.of() : List.copyOf(entries);
    }

    public Project withName(String newName) {
        return new Project(id, newName, entries);
    }

    /** Folds counted materials into this list, summing quantities where the item already exists. */
    public Project merged(List<Entry> more) {
        final Map<String, Entry> byItem = new LinkedHashMap<>();
        for (Entry entry : entries) {
            byItem.put(entry.itemId(), entry);
        }
        for (Entry entry : more) {
            // On a repeated item id, the needed amounts are summed and the existing manual check
            // is kept, so 64 plus 32 gives 96. Existing items keep their order, and new items are
            // appended.
            byItem.merge(entry.itemId(), entry, (old, added) -> new Entry(
                    old.itemId(), old.needed() + added.needed(), old.manuallyChecked()));
        }
        return new Project(id, name, new ArrayList<>(byItem.values()));
    }

    public Project withEntry(Entry replacement) {
        final List<Entry> out = new ArrayList<>(entries);
        // A matching item id is replaced at its current position; if none matches, the entry is
        // appended.
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i).itemId().equals(replacement.itemId())) {
                out.set(i, replacement);
                return new Project(id, name, out);
            }
        }
        out.add(replacement);
        return new Project(id, name, out);
    }

    public Project without(String itemId) {
        return new Project(id, name, entries.stream()
                .filter(e -> !e.itemId().equals(itemId)).toList());
    }
}
