/*
 * Checks ItemFilter.filter, which trims the query and keeps entries whose display name or id
 * contains it, ignoring case. A blank or null query returns the same list.
 */
package io.github.evvanor.materialchecklist.core.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import org.junit.jupiter.api.Test;

class ItemFilterTest {

    private static final ItemEntry STONE = new ItemEntry("minecraft:stone", "Stone");
    private static final ItemEntry LOG = new ItemEntry("minecraft:oak_log", "Oak Log");
    private static final ItemEntry SHULKER = new ItemEntry("minecraft:shulker_box", "Rainbow Box");

    @Test
    void filtersByDisplayNameThenIdIgnoringCase() {
        List<ItemEntry> all = List.of(STONE, LOG, SHULKER);
        assertSame(all, ItemFilter.filter(all, "  "));
        assertSame(all, ItemFilter.filter(all, null));
        assertEquals(List.of(STONE), ItemFilter.filter(all, " ON "));
        assertEquals(List.of(SHULKER), ItemFilter.filter(all, "SHULKER"));
        assertEquals(List.of(), ItemFilter.filter(all, "dirt"));
        // Called directly with 'Stone', matches fails, so it expects a query already lowercased,
        // as filter provides.
        assertFalse(ItemFilter.matches(STONE, "Stone"));
    }
}
