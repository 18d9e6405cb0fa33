/*
 * Checks OcrCleanup.clean, which rewrites raw OCR text line by line. Dot leaders, borders and tabs
 * become a single tab, and misread letters inside number tokens become digits. Stray leading
 * symbols and lines without a word are removed.
 */
package io.github.evvanor.materialchecklist.core.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OcrCleanupTest {

    @Test
    void leadersTabsAndBordersBecomeCellBreaks() {
        assertEquals("Oak Planks\t64", OcrCleanup.clean("Oak Planks ....... 64"));
        assertEquals("Oak Planks\t64", OcrCleanup.clean("Oak Planks.....64"));
        assertEquals("Stone\t12", OcrCleanup.clean("| Stone | 12 |"));
        // A lone l between words is read as a bar.
        assertEquals("Stone\t12", OcrCleanup.clean("Stone l 12"));
        assertEquals("Stone\t12", OcrCleanup.clean("Stone\t12"));
    }

    @Test
    void repairsDigitTokensButNotUnitsOrNames() {
        // O, l and S inside digit tokens become 0, 1 and 5. Words such as SOIL and unit tokens
        // such as 2SB are left alone.
        assertEquals("Stone 10 12 50 1,000", OcrCleanup.clean("Stone 1O l2 S0 1,OOO"));
        assertEquals("Sand 64 7", OcrCleanup.clean("Sand 64' _7"));
        assertEquals("Glass 2SB 3X 64st", OcrCleanup.clean("Glass 2SB 3X 64st"));
        assertEquals("SOIL 'Log", OcrCleanup.clean("SOIL 'Log"));
    }

    @Test
    void dropsIconScrapsAndWordlessLines() {
        assertEquals("Oak Planks 64", OcrCleanup.clean("@ Oak Planks 64"));
        assertEquals("Oak", OcrCleanup.clean("% ab Oak"));
        assertEquals("ab 64", OcrCleanup.clean("ab 64"));
        // '% ab' is removed, but '@ #' and a symbol after a tab are kept.
        assertEquals("@ # Oak", OcrCleanup.clean("@ # Oak"));
        assertEquals("Stone\t@ Sand", OcrCleanup.clean("Stone\t@ Sand"));
        assertEquals("Stone 3", OcrCleanup.clean("64\nx 5\n\nStone 3"));
    }
}
