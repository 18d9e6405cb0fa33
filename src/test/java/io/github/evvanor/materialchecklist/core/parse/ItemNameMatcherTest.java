/*
 * Checks ItemNameMatcher.best, which returns the closest candidate as a Match with a score and a
 * confidence flag, or null below a floor. Text ending in '...' or '…' is matched by display-name
 * prefix. Otherwise the score is 1 minus the edit cost over the longer length, and a lookalike
 * swap such as 1 for l costs 0.4 instead of 1.
 */
package io.github.evvanor.materialchecklist.core.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class ItemNameMatcherTest {

    private final ItemNameMatcher matcher = new ItemNameMatcher(List.of(
            new Candidate("minecraft:oak_planks", "Oak Planks", 64),
            new Candidate("minecraft:oak_log", "Oak Log", 64),
            new Candidate("minecraft:blaze_rod", "Blaze Rod", 64),
            new Candidate("minecraft:stone", "Stone", 64)));

    private String id(String text) {
        ItemNameMatcher.Match match = matcher.best(text);
        return match == null ? null : match.candidate().id();
    }

    @Test
    void truncatedNamesMatchByDisplayNamePrefix() {
        assertEquals(0.95, matcher.best("Oak Pl...").score());
        assertEquals("minecraft:oak_planks", id("Oak Pl..."));
        assertEquals(0.88, matcher.best("Oak\u2026").score());
        assertEquals("minecraft:oak_log", id("Oak\u2026"));
        // Without a truncation mark, 'oak' is scored by edit distance: 1 - 4/7 against 'oak log',
        // which yields no match.
        assertNull(id("Oak"));
        // No prefix fits, so edit distance decides.
        assertEquals(0.8, matcher.best("Stane...").score(), 1e-9);
        assertEquals("minecraft:stone", id("Stane..."));
    }

    @Test
    void editDistanceDiscountsLookalikesAndHasAFloor() {
        assertEquals(1 - 0.4 / 9, ItemNameMatcher.similarity("oak plank", "oak p1ank"), 1e-9);
        assertEquals(1 - 0.4 / 9, ItemNameMatcher.similarity("oak p1ank", "oak plank"), 1e-9);
        assertEquals(1 - 1.0 / 9, ItemNameMatcher.similarity("oak plank", "oak pxank"), 1e-9);
        assertEquals(1.0, ItemNameMatcher.similarity("", ""));
        assertEquals(0.0, ItemNameMatcher.similarity("abc", ""));

        // Two lookalike swaps against 'oak plank' give 1 - 0.8/9, about 0.91, which counts as
        // confident. 'stonx' at 1 - 1/5 = 0.8 does not.
        assertTrue(matcher.best("0ak P1anks").confident());
        assertEquals("minecraft:oak_planks", id("0ak P1anks"));
        assertEquals(1.0, matcher.best("minecraft:blaze_rod").score());
        assertFalse(matcher.best("Stonx").confident());
        // 'sto' scores 1 - 2/5 = 0.6 and still matches, while 'st' at 1 - 3/5 = 0.4 does not.
        assertEquals(0.6, matcher.best("Sto").score(), 1e-9);
        assertNull(id("St"));
        assertNull(id("!!!"));
        assertNull(id(null));
    }

    @Test
    void equalScoresPreferTheShorterName() {
        ItemNameMatcher tie = new ItemNameMatcher(List.of(
                new Candidate("x:long", "Abcdefghi", 64), new Candidate("x:short", "Abcd", 64)));
        // 'abcdef' scores 1 - 3/9 against the long name and 1 - 2/6 against the short one. Both
        // give 2/3, so the shorter name wins the tie.
        assertEquals("x:short", tie.best("Abcdef").candidate().id());
    }

    @Test
    void normalizeDropsNamespaceAndFoldsPlurals() {
        assertEquals("blaze rod", ItemNameMatcher.normalize("minecraft:Blaze_Rod"));
        assertEquals("blaze rod", ItemNameMatcher.normalize("  Blaze   Rods "));
        assertEquals("oak plank", ItemNameMatcher.normalize("Oak: Planks"));
        assertEquals("sweet berry", ItemNameMatcher.normalize("Sweet Berries"));
        // Boxes, torches, glasses and berries lose their plural endings, while glass and gas stay
        // as they are.
        assertEquals("box torch glass glass gas", ItemNameMatcher.normalize("Boxes Torches Glasses Glass Gas"));
    }
}
