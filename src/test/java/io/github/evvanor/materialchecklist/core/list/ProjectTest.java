/*
 * Checks Project's name rules, its copied entry list, and the edits that return new projects:
 * merge, replace, append and remove; it also checks Entry's floor on needed and its toggle.
 */
package io.github.evvanor.materialchecklist.core.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProjectTest {

    @Test
    void normalizesNameAndCopiesEntries() {
        // A null or blank name becomes UNTITLED, and other names are trimmed.
        assertEquals(Project.UNTITLED, new Project("p", null, null).name());
        assertEquals(Project.UNTITLED, new Project("p", "Base", null).withName("  ").name());
        assertEquals("Base", new Project("p", "  Base ", null).name());
        // Null entries become an empty list.
        assertEquals(List.of(), new Project("p", "Base", null).entries());

        List<Entry> source = new ArrayList<>(List.of(new Entry("a", 1, false)));
        Project project = new Project("p", "Base", source);
        // Adding to the source list after construction must not reach the project, and the list
        // the project returns refuses changes.
        source.add(new Entry("b", 2, false));
        assertEquals(1, project.entries().size());
        assertThrows(UnsupportedOperationException.class, () -> project.entries().add(new Entry("c", 1, false)));
    }

    @Test
    void mergedSumsExistingKeepsFlagsAndAppendsNew() {
        // The project already holds a twice; merging keeps the last a (7) rather than a sum.
        Project project = new Project("p", "Base", List.of(
                new Entry("a", 10, true), new Entry("b", 5, false), new Entry("a", 7, true)));
        Project merged = project.merged(List.of(
                new Entry("b", 3, true), new Entry("c", 2, false), new Entry("c", 1, true)));
        // b gains 3 to reach 8 and keeps its own unchecked flag; the new c entries add up to 3 and
        // take the first one's flag.
        assertEquals(List.of(new Entry("a", 7, true), new Entry("b", 8, false), new Entry("c", 3, false)),
                merged.entries());
        assertEquals("Base", merged.name());
    }

    @Test
    void editsReplaceAppendAndRemove() {
        Project project = new Project("p", "Base", List.of(
                new Entry("a", 1, false), new Entry("b", 2, false), new Entry("a", 3, false)));
        // withEntry replaces only the first a and leaves the later a of 3 in place.
        assertEquals(List.of(new Entry("a", 9, true), new Entry("b", 2, false), new Entry("a", 3, false)),
                project.withEntry(new Entry("a", 9, true)).entries());
        // An item not yet in the list is appended at the end, at index 3.
        assertEquals(new Entry("c", 4, false), project.withEntry(new Entry("c", 4, false)).entries().get(3));
        // without drops every entry for the item.
        assertEquals(List.of(new Entry("b", 2, false)), project.without("a").entries());

        Entry entry = new Entry("a", 5, false);
        // needed never goes below 1.
        assertEquals(1, entry.withNeeded(0).needed());
        assertEquals(12, entry.withNeeded(12).needed());
        assertEquals(new Entry("a", 5, true), entry.toggled());
    }
}
