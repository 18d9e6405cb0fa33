/*
 * Checks that StackMath writes item counts as shulker boxes, stacks and rest for a given stack
 * size, and reads such text back.
 */
package io.github.evvanor.materialchecklist.core.count;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.OptionalLong;
import org.junit.jupiter.api.Test;

class StackMathTest {

    private static void assertParse(long expected, String text) {
        // Every case here uses stack size 64, where a stack holds 64 items and a shulker box holds
        // 27 stacks, 1728 items.
        assertEquals(OptionalLong.of(expected), StackMath.parse(text, 64), text);
    }

    @Test
    void formatSplitsIntoBoxesStacksAndRest() {
        assertEquals("63", StackMath.format(63, 64));
        // Stack size 1 gives a plain number with no units.
        assertEquals("100", StackMath.format(100, 1));
        assertEquals("1 st", StackMath.format(64, 64));
        // 2000 = 1728 + 4 × 64 + 16.
        assertEquals("1 sb + 4 st + 16", StackMath.format(2000, 64));
        assertEquals("2 sb + 5", StackMath.format(2 * 1728 + 5, 64));
    }

    @Test
    void parseReadsNumbersUnitsAndPairings() {
        assertParse(42, "42");
        assertParse(1000, "1,000");
        // Dots act as thousands separators just as commas do.
        assertParse(1_000_000, "1.000.000");
        assertParse(150, "5 x 30");
        assertParse(150, "5\u00d730");
        assertParse(2 * 1728 + 3 * 64, "2 sb + 3 st");
        assertParse(3456, "2 Shulker Boxes");
        // A double chest counts as two shulker boxes: 2 × 3456 = 6912.
        assertParse(6912, "2 dcs");
        assertParse(192, "3 stacks");
        assertParse(64, "x64");
        assertEquals(OptionalLong.of(32), StackMath.parse("2 st", 16));
        // Stack size 0 reads "2 st" as 2, as if a stack held one item.
        assertEquals(OptionalLong.of(2), StackMath.parse("2 st", 0));
    }

    @Test
    void parseSumsOnlyJoinedTerms() {
        // Terms are added only when joined by "+" or "and"; otherwise the first term stands.
        assertParse(64, "64 32");
        assertParse(64, "64x, 32x");
        assertParse(64, "+64 32");
        assertParse(96, "64 + 32");
        assertParse(5, "2 and 3");
        // A bare number after a unit term is added as the rest: 1728 + 3.
        assertParse(1731, "1 sb 3");
    }

    @Test
    void parseUsesEqualsAndParentheses() {
        // With "=", the left side is used, and the right side only when the left is empty.
        assertParse(64, "64 = 1 st");
        assertParse(128, "= 2 st");
        // Text in parentheses is used only when nothing stands before it, and an unclosed
        // parenthesis still counts.
        assertParse(100, "100 (2 st)");
        assertParse(128, "(2 st)");
        assertParse(128, "(2 st");
    }

    @Test
    void parseRejectsUnreadableText() {
        assertTrue(StackMath.parse(null, 64).isEmpty());
        assertTrue(StackMath.parse("", 64).isEmpty());
        assertTrue(StackMath.parse(" , ", 64).isEmpty());
        assertTrue(StackMath.parse("abc", 64).isEmpty());
        // A trailing word that is not a unit makes the whole text unreadable.
        assertTrue(StackMath.parse("64 stone", 64).isEmpty());
    }
}
