/*
 * Checks that BitmapDigitReader reads digits from an image: each test draws text in a small 5 by 7
 * font and asks for it back inside a rectangle. render paints a solid background, then draws each
 * glyph cell as an S by S square offset by LEFT and TOP. An optional shadow is drawn one font
 * pixel down and right in the ink colour. box gives the rectangle for a number of font columns,
 * and GlyphSet.of turns the same font into what the reader matches against.
 */
package io.github.evvanor.materialchecklist.core.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;
import org.junit.jupiter.api.Test;

class BitmapDigitReaderTest {

    /**
     * Each glyph is seven rows of five cells, with '#' for ink.
     */
    private static final Map<Character, String[]> FONT = Map.of(
            '0', new String[] {" ### ", "#   #", "#  ##", "# # #", "##  #", "#   #", " ### "},
            '1', new String[] {"  #  ", " ##  ", "  #  ", "  #  ", "  #  ", "  #  ", "#####"},
            '2', new String[] {" ### ", "#   #", "    #", "  ## ", " #   ", "#   #", "#####"},
            '7', new String[] {"#####", "#   #", "    #", "   # ", "  #  ", "  #  ", "  #  "});
    private static final GlyphSet GLYPHS = GlyphSet.of(FONT);
    /** A '7' with seven cells flipped, drawn for '?'. */
    private static final String[] WORN_SEVEN = {"## ##", "#  ##", "   ##", "  ## ", "  ## ", " ##  ", " ##  "};
    /**
     * Each font pixel is 3 by 3 image pixels, placed from image pixel 30, 20.
     */
    private static final int S = 3;
    private static final int LEFT = 30;
    private static final int TOP = 20;

    /** Draws {@code text} at font pixel size S; a space advances four font pixels. */
    private static BufferedImage render(String text, int ink, int paper, boolean shadow) {
        // At this scale, 200 by 70 pixels fit 56 font columns after the left offset.
        BufferedImage image = new BufferedImage(200, 70, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, paper);
            }
        }
        int col = 0;
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                col += 4;
                continue;
            }
            // '?' draws the worn seven, which the strict read does not accept.
            String[] rows = c == '?' ? WORN_SEVEN : FONT.get(c);
            for (int r = 0; r < rows.length; r++) {
                for (int k = 0; k < rows[r].length(); k++) {
                    if (rows[r].charAt(k) == '#') {
                        // The shadow uses the ink colour, so the reader can tell it from the glyph
                        // only by position.
                        if (shadow) {
                            fill(image, col + k + 1, r + 1, ink);
                        }
                        fill(image, col + k, r, ink);
                    }
                }
            }
            // Each glyph advances six font columns: five wide plus a one-column gap.
            col += rows[0].length() + 1;
        }
        return image;
    }

    private static void fill(BufferedImage image, int col, int row, int rgb) {
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) {
                // Font column col starts at LEFT + col × S, so column 6 starts at 30 + 18 = 48.
                image.setRGB(LEFT + col * S + x, TOP + row * S + y, rgb);
            }
        }
    }

    private static Rectangle box(int cols) {
        // The rectangle is seven font rows tall, 21 pixels.
        return new Rectangle(LEFT, TOP, cols * S, 7 * S);
    }

    @Test
    void readsGlyphsOnDarkOrLightBackgroundsAndGapsAsSpaces() {
        // Four glyphs take 4 × 6 = 24 columns, counting the last gap; the second line puts dark
        // ink on light paper.
        assertEquals("1207", BitmapDigitReader.read(render("1207", 0xFFFFFF, 0x202020, false), box(24), GLYPHS));
        assertEquals("1207", BitmapDigitReader.read(render("1207", 0x303030, 0xE0E0E0, false), box(24), GLYPHS));
        // "12 0" spans 6 + 6 + 4 + 5 = 21 columns, and the four-column space comes back as a
        // space.
        assertEquals("12 0", BitmapDigitReader.read(render("12 0", 0xFFFFFF, 0x202020, false), box(22), GLYPHS));
    }

    @Test
    void toleratesADropShadow() {
        // Spaced apart: an inked shadow fills the one-pixel gap and joins neighbours into one run.
        assertEquals("7 2", BitmapDigitReader.read(render("7 2", 0xFFFFFF, 0x202020, true), box(16), GLYPHS));
    }

    @Test
    void lenientReadAcceptsAWornGlyph() {
        BufferedImage image = render("?", 0xFFFFFF, 0x202020, false);
        // The strict read rejects the worn glyph with null; passing true allows the near match.
        assertNull(BitmapDigitReader.read(image, box(5), GLYPHS));
        assertEquals("7", BitmapDigitReader.read(image, box(5), GLYPHS, true));
    }

    @Test
    void keepsOnlyRunsOverlappingTheBox() {
        BufferedImage image = render("12", 0xFFFFFF, 0x202020, false);
        // The rectangle starts at font column 6 and is five columns wide, so it covers only the
        // '2'.
        assertEquals("2", BitmapDigitReader.read(image, new Rectangle(LEFT + 6 * S, TOP, 5 * S, 7 * S), GLYPHS));
    }

    @Test
    void returnsNullWhenNothingReads() {
        BufferedImage image = render("12", 0xFFFFFF, 0x202020, false);
        // The read returns null when the glyph set is empty, when the box has zero width, when the
        // box lies outside the 200 by 70 image, and when the image holds only paper.
        assertNull(BitmapDigitReader.read(image, box(11), GlyphSet.of(Map.of())));
        assertNull(BitmapDigitReader.read(image, new Rectangle(LEFT, TOP, 0, 21), GLYPHS));
        assertNull(BitmapDigitReader.read(image, new Rectangle(500, 500, 30, 21), GLYPHS));
        assertNull(BitmapDigitReader.read(render("", 0, 0x202020, false), box(11), GLYPHS));
    }
}
