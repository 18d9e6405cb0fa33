/*
 * Checks ImagePrep.prepare and ImagePrep.scaleFor. prepare turns an RGB crop into a grayscale
 * Gray, scaled up by a whole factor, with the text dark on a light ground. scaleFor picks that
 * factor from the crop's width. Every crop here is 10 by 4 with ink only in column 2, so each
 * expected pixel traces back to paper or ink.
 */
package io.github.evvanor.materialchecklist.core.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ImagePrepTest {

    /** A 10x4 crop of {@code background} with ink in the four pixels of column 2. */
    private static BufferedImage crop(int background, int ink) {
        BufferedImage image = new BufferedImage(10, 4, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 10; x++) {
                image.setRGB(x, y, x == 2 ? ink : background);
            }
        }
        return image;
    }

    private static int at(ImagePrep.Gray gray, int x, int y) {
        // Pixels are stored row by row as bytes, and the mask turns Java's signed byte back into
        // 0..255.
        return gray.pixels()[y * gray.width() + x] & 0xFF;
    }

    @Test
    void turnsTextDarkOnLightOnEitherBackdrop() {
        // Scale 2 with block upscaling and no threshold: source column 2 becomes output columns 4
        // and 5.
        ImagePrep.Settings blocks = new ImagePrep.Settings(2, true, false);
        // Light text on a dark backdrop is inverted; red text on white keeps its darkest channel.
        for (ImagePrep.Gray gray : new ImagePrep.Gray[] {
                ImagePrep.prepare(crop(0x202020, 0xC8C8C8), blocks),
                ImagePrep.prepare(crop(0xF0F0F0, 0xFF0000), blocks)}) {
            assertEquals(20, gray.width());
            assertEquals(8, gray.height());
            assertEquals(2, gray.scale());
            // For both crops the contrast is stretched to the full range, so ink reaches 0 and
            // paper reaches 255.
            assertEquals(0, at(gray, 4, 7));
            assertEquals(0, at(gray, 5, 0));
            assertEquals(255, at(gray, 3, 0));
            assertEquals(255, at(gray, 6, 7));
        }
        // A flat crop is not stretched: mean 100 is dark, so 255 - 100 remains.
        assertEquals(155, at(ImagePrep.prepare(crop(0x646464, 0x646464), blocks), 0, 0));
    }

    @Test
    void upscalesBilinearlyAndBinarizes() {
        ImagePrep.Gray smooth = ImagePrep.prepare(crop(0x202020, 0xC8C8C8), new ImagePrep.Settings(4, false, false));
        assertEquals(40, smooth.width());
        assertEquals(16, smooth.height());
        // Output x 7 and 9 sample source x 1.375 and 1.875, between paper and the ink column.
        assertEquals(159, at(smooth, 7, 5));
        assertEquals(32, at(smooth, 9, 5));
        assertEquals(255, at(smooth, 0, 0));
        assertEquals(255, at(smooth, 39, 15));

        // The threshold sends the 32 seen at x 9 to 0. The cast lets 255 be compared with a signed
        // byte.
        ImagePrep.Gray binary = ImagePrep.prepare(crop(0x202020, 0xC8C8C8), new ImagePrep.Settings(4, false, true));
        for (byte b : binary.pixels()) {
            assertTrue(b == 0 || b == (byte) 255);
        }
        assertEquals(0, at(binary, 9, 5));
        assertEquals(255, at(binary, 0, 0));

        // With no settings, a 600 px crop gets a scale of 4, giving a width of 2400.
        assertEquals(2400, ImagePrep.prepare(new BufferedImage(600, 2, BufferedImage.TYPE_INT_RGB)).width());
    }

    @Test
    void scaleReachesTargetWidthWithinOneToFour() {
        // The results fit the smallest factor that brings the width to 2400, held within 1..4.
        // 1000 needs 3 (giving 3000), 1200 needs 2, and 700 or 0 hit the cap of 4.
        assertEquals(4, ImagePrep.scaleFor(700));
        assertEquals(3, ImagePrep.scaleFor(1000));
        assertEquals(2, ImagePrep.scaleFor(1200));
        assertEquals(1, ImagePrep.scaleFor(2400));
        assertEquals(1, ImagePrep.scaleFor(3000));
        assertEquals(4, ImagePrep.scaleFor(0));
    }
}
