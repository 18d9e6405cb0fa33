/*
 * Checks ListParser. parse splits text into ParsedLine rows holding the raw line, a name, a count
 * and the match from ItemNameMatcher. toEntries merges the matched rows into Entry values. A row
 * is read as cells when a '|', a tab, a colon or a dash stands between name and count; otherwise
 * it is read as tokens around the name.
 */
package io.github.evvanor.materialchecklist.core.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evvanor.materialchecklist.core.list.Entry;
import java.util.List;
import org.junit.jupiter.api.Test;

class ListParserTest {

    private static final String PLANKS = "minecraft:oak_planks";
    private static final String STONE = "minecraft:stone";
    private static final String PEARL = "minecraft:ender_pearl";

    /**
     * Stack sizes matter. 'st' counts one stack and 'sb' counts 27 stacks, so 2 st of Ender Pearl
     * is 2 × 16 = 32 and 2 sb of Stone is 2 × 27 × 64 = 3456.
     */
    private final ListParser parser = new ListParser(new ItemNameMatcher(List.of(
            new Candidate(PLANKS, "Oak Planks", 64),
            new Candidate(STONE, "Stone", 64),
            new Candidate(PEARL, "Ender Pearl", 16))));

    private ParsedLine only(String row) {
        List<ParsedLine> lines = parser.parse(row);
        assertEquals(1, lines.size(), row);
        return lines.getFirst();
    }

    private void assertRow(String row, String id, String name, long count) {
        ParsedLine line = only(row);
        assertEquals(id, line.match() == null ? null : line.match().candidate().id(), row);
        assertEquals(name, line.name(), row);
        assertEquals(count, line.count(), row);
    }

    @Test
    void splitsCellsTakingTheCountAfterTheNameFirst() {
        // A count after the name wins over later cells (64, not 3). With nothing after the name,
        // the count before it is used.
        assertRow("Oak Planks | 64 | 3", PLANKS, "Oak Planks", 64);
        assertRow("3 | Oak Planks", PLANKS, "Oak Planks", 3);
        assertRow("2 sb | Stone", STONE, "Stone", 3456);
        assertRow("Ender Pearl: 2 st", PEARL, "Ender Pearl", 32);
        assertRow("Stone\t1,000", STONE, "Stone", 1000);
        assertRow("Oak Planks - 64", PLANKS, "Oak Planks", 64);
        assertRow("Stone 12 | note", STONE, "Stone", 12);
    }

    @Test
    void splitsTokensAroundTheName() {
        assertRow("Oak Planks 64", PLANKS, "Oak Planks", 64);
        assertRow("64 of Oak Planks", PLANKS, "Oak Planks", 64);
        assertRow("2 sb 3 st Stone", STONE, "Stone", 3648);
        assertRow("- Stone x 5", STONE, "Stone", 5);
        // A matched name with no count is kept with NO_COUNT. A row with neither a match nor a
        // count is dropped, and so is a row with no name.
        assertRow("Stone", STONE, "Stone", ParsedLine.NO_COUNT);
        assertRow("Xyzzy 64", null, "Xyzzy", 64);
        assertTrue(parser.parse("Xyzzy").isEmpty());
        assertTrue(parser.parse("64").isEmpty());
    }

    @Test
    void skipsHeadersBordersAndItemNumbers() {
        // Title, header, border and blank lines yield nothing. The '1.' item number is dropped,
        // and the unmatched Total row is kept because it has a count.
        List<ParsedLine> lines = parser.parse(
                "Material List\r\nItem | Qty\n+----+----+\n\n1. Oak Planks 64\n64 Stone\nTotal Blocks 500\n");
        assertEquals(List.of("Oak Planks", "Stone", "Total Blocks"),
                lines.stream().map(ParsedLine::name).toList());
        assertEquals(List.of(64L, 64L, 500L), lines.stream().map(ParsedLine::count).toList());
        assertEquals("1. Oak Planks 64", lines.getFirst().raw());
        // With no other number in the row, the leading '3.' becomes the count.
        assertRow("3. Stone", STONE, "Stone", 3);
    }

    @Test
    void flagsRowsForReview() {
        assertFalse(only("Stone 5").needsReview());
        assertTrue(only("Stone").needsReview());
        assertTrue(only("Xyzzy 5").needsReview());
        // 'ston' scores 1 - 1/5 = 0.8 against 'stone'. It matches but is not confident, so the row
        // is flagged for review.
        ParsedLine weak = only("Ston 5");
        assertEquals(STONE, weak.match().candidate().id());
        assertTrue(weak.needsReview());
    }

    @Test
    void toEntriesMergesByItemAndReadsMissingCountAsOne() {
        // Stone 10, stones 2 and a bare Stone, read as 1, sum to 13. The unmatched Xyzzy is left
        // out, and entries keep first-seen order.
        List<Entry> entries = ListParser.toEntries(parser.parse("Stone 10\nOak Planks 5\nstones 2\nStone\nXyzzy 7"));
        assertEquals(List.of(new Entry(STONE, 13, false), new Entry(PLANKS, 5, false)), entries);
        assertNull(only("Xyzzy 7").match());
    }
}
