/*
 * Checks how GlyphSet builds glyphs. fromAtlas cuts a square image into cells, sixteen to a row,
 * and picks a cell by character code. Each cell becomes a Glyph with per-row ink flags, cropped
 * after the last inked column. of reads glyphs from text rows, and union layers a backup set under
 * a primary one, charging a penalty for each glyph the backup supplies.
 */
package io.github.evvanor.materialchecklist.core.ocr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GlyphSetTest {

    /**
     * Opaque white. The zero-alpha white set inside the '1' cell below must not count as ink.
     */
    private static final int INK = 0xFFFFFFFF;

    @Test
    void fromAtlasSlicesCellsAndCropsTrailingColumns() {
        // A 128 px atlas gives 8 px cells, so the '1' cell starts at x 8, y 24.
        BufferedImage atlas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        // '1' is code 49: column 1, row 3. Ink in columns 1..3 of rows 0 and 6.
        for (int x = 1; x <= 3; x++) {
            atlas.setRGB(8 + x, 24, INK);
            atlas.setRGB(8 + x, 24 + 6, INK);
        }
        atlas.setRGB(8 + 2, 24 + 3, 0x00FFFFFF);
        // Only '1' yields a glyph. The space adds nothing, and neither does U+0100, whose code 256
        // lies past the 256 cells.
        GlyphSet set = GlyphSet.fromAtlas(atlas, "1 \u0100");
        assertEquals(1, set.glyphs().size());
        GlyphSet.Glyph one = set.glyph('1');
        // Blank column 0 is kept while columns 4 to 7 are cropped, so the width is the last ink
        // column, 3, plus 1.
        assertEquals(4, one.width());
        assertArrayEquals(new boolean[] {false, true, true, true}, one.ink()[0]);
        assertArrayEquals(new boolean[4], one.ink()[3]);
        assertArrayEquals(new boolean[] {false, true, true, true}, one.ink()[6]);

        assertTrue(GlyphSet.fromAtlas(new BufferedImage(128, 64, BufferedImage.TYPE_INT_ARGB), "1").isEmpty());
        assertTrue(GlyphSet.fromAtlas(new BufferedImage(112, 112, BufferedImage.TYPE_INT_ARGB), "1").isEmpty());
    }

    @Test
    void fromAtlasNeedsHalfOfABlockOpaque() {
        BufferedImage atlas = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        // 'A' is code 65: column 1, row 4, in 16 px cells of 2x2 blocks.
        int x0 = 16;
        int y0 = 64;
        // Block (0,0) gets two opaque pixels and is ink. Block (1,0) gets only the pixel at x0 + 2
        // and stays blank. Block (3,1) gets two pixels in its top row and is ink.
        atlas.setRGB(x0, y0, INK);
        atlas.setRGB(x0 + 1, y0 + 1, INK);
        atlas.setRGB(x0 + 2, y0, INK);
        atlas.setRGB(x0 + 6, y0 + 2, INK);
        atlas.setRGB(x0 + 7, y0 + 2, INK);
        GlyphSet.Glyph a = GlyphSet.fromAtlas(atlas, "A").glyph('A');
        assertEquals(4, a.width());
        assertArrayEquals(new boolean[] {true, false, false, false}, a.ink()[0]);
        assertArrayEquals(new boolean[] {false, false, false, true}, a.ink()[1]);
    }

    @Test
    void ofAndUnionBuildPenalizedSets() {
        GlyphSet primary = GlyphSet.of(Map.of('1', new String[] {"#.", ".#"}));
        GlyphSet.Glyph one = primary.glyph('1');
        assertEquals(2, one.width());
        assertArrayEquals(new boolean[] {false, true}, one.ink()[1]);
        assertArrayEquals(new boolean[2], one.ink()[7]);
        assertNull(primary.glyph('2'));

        GlyphSet backup = GlyphSet.of(Map.of('1', new String[] {"##"}, '2', new String[] {"#"}));
        // '2' comes from the second argument at both union levels, so the penalty is charged
        // twice. The primary's '1' comes back as the very same object.
        GlyphSet union = GlyphSet.union(primary, GlyphSet.union(GlyphSet.of(Map.of()), backup));
        assertSame(one, union.glyph('1'));
        assertEquals(2 * GlyphSet.SECOND_FONT_PENALTY, union.glyph('2').penalty(), 1e-12);
    }
}
