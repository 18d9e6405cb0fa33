/*
 * Exercises the import screen end to end: pasted, typed and dropped text, CSV exports, screenshots
 * read with OCR, the review screen that edits rows before a list is made, and the settings screen
 * with its config file. importing opens the import screen from the checklist screen before each
 * test's own lines, page and the drawing code put test images on disk, and lists and config read
 * back what was saved, flattened to one line for comparison.
 */
package io.github.evvanor.materialchecklist;

import static io.github.evvanor.materialchecklist.Game.has;
import static io.github.evvanor.materialchecklist.Game.lists;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 to 9 of JOBS.md (imports, review, settings), played in the stand-in game. */
class ImportJobsTest {
    /**
     * Opens the checklist screen, from which Import is clicked.
     */
    private static final String OPEN = "key key.materialchecklist.open";
    /** Time for the OCR engine to start and read one image. */
    private static final String OCR_WAIT = "wait 8000";

    /**
     * A fresh game folder per test, so screenshots, lists and config never carry over.
     */
    @TempDir
    Path dir;

    @Test
    void pastedTextIsReviewedAndMakesANamedList() throws IOException {
        // The click at 80,256 lands in the list name box, so the list is saved as Castle instead
        // of the default name.
        Game g = importing("paste 64 Oak Planks\\n2 st Stone", "click Read text", "frame", "click 80 256",
                "type Castle", "click Create list");
        has(g.after("frame"), "2 rows, 0 to check", "text \"Oak Planks\" 36,46", "text \"2 st\" 210,64");
        has(g.after("click Create list"), "screen: ChecklistScreen");
        // "2 st" is two stacks, saved as 2 × 64 = 128.
        has(lists(dir), "\"name\": \"Castle\"", "oak_planks\",\"needed\": 64,", "stone\",\"needed\": 128,");
    }

    @Test
    void unusableTextIsRefusedAndAddingToTheActiveListSumsAmounts() throws IOException {
        // hello yields nothing usable; the click at 240,100 goes back to the text box and ctrl+a
        // makes the paste replace it.
        Game g = importing("type hello", "click Read text", "frame", "click 240 100", "key ctrl+a",
                "paste Stone 3\\nstone 2", "click Read text", "click Create list",
                "click Import", "paste Stone 4", "click Read text", "click Add to New list");
        has(g.after("frame"), "Nothing usable found in that text");
        // Stone 3 and stone 2 merge into 5 on Create list, and adding Stone 4 to the active New
        // list makes 9, still one entry in one file. Generated ids become ID so the whole file can
        // be compared.
        assertEquals("{\"id\": ID,\"name\": \"New list\",\"entries\": [{\"itemId\": \"minecraft:stone\","
                + "\"needed\": 9,\"manuallyChecked\": false}]}\n", lists(dir).replaceAll("\"id\": \"[^\"]+\"", "\"id\": ID"));
    }

    @Test
    void droppedTextAndCsvFilesAreReviewed() {
        // The Total column is the amount read: 640 / 64 = 10, shown as "10 st".
        Path csv = write("mats.csv", "\"Item\",\"Total\",\"Missing\",\"Available\"\n\"Oak Planks\",\"640\",\"600\",\"40\"\n");
        Path txt = write("list.txt", "Stone 5\n");
        // Back leaves the review screen for the import screen, where the second file is dropped.
        Game g = importing("drop " + csv, "frame # csv", "click Back", "drop " + txt, "frame");
        has(g.after("frame # csv"), "ReviewScreen", "text \"Oak Planks\" 36,46", "text \"10 st\" 204,46");
        has(g.after("frame"), "ReviewScreen", "text \"Stone\" 36,46", "text \"5\" 228,46");
    }

    @Test
    void filesOverOneMegabyteOrUnreadableAreRefused() {
        // Sizes on both sides of the limit: big.txt is 1,000,001 bytes, while limit.txt is 7 +
        // 999,993 = 1,000,000 bytes and is still read, so exactly one megabyte passes.
        Path big = write("big.txt", " ".repeat(1_000_001));
        Path limit = write("limit.txt", "Stone 5" + " ".repeat(999_993));
        // gone.txt is never written, so its drop meets a missing file.
        Game g = importing("drop " + big, "frame # big", "drop " + dir.resolve("gone.txt"), "frame", "drop " + limit);
        has(g.after("frame # big"), "big.txt is too big to import (over 1 MB)");
        has(g.after("frame"), "Could not read gone.txt");
        has(g.after("drop " + limit), "screen: ReviewScreen");
    }

    @Test
    void latestScreenshotIsReadWithOcrAndReviewed() throws IOException {
        // old.png is not an image, but its modification time is set to the epoch, so the real
        // image in the inbox is newer and is the one picked.
        Path old = write("screenshots/old.png", "older");
        Files.setLastModifiedTime(old, FileTime.fromMillis(0));
        // A 600 × 120 white page with 40-point text; 128 comes back as 2 stacks.
        BufferedImage image = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = page(image, 40);
        g2.drawString("Oak Planks 128", 20, 75);
        g2.dispose();
        // write creates the inbox folder and an empty file, which ImageIO then overwrites with the
        // PNG.
        ImageIO.write(image, "png", write("config/materialchecklist/inbox/new.png", "").toFile());
        Game g = importing("click Latest screenshot", OCR_WAIT, "frame");
        has(g.after("frame"), "ReviewScreen", "text \"Oak Planks\" 36,46", "text \"2 st\" 210,46");
    }

    @Test
    void numbersInTheGameFontAreReReadWithTheFontAtlasOfTheResourcePack() throws IOException {
        // "128" in blocky 5x7 glyphs, which Tesseract alone misreads as letters.
        String[][] glyphs = {
            {"..#..", ".##..", "..#..", "..#..", "..#..", "..#..", "#####"},
            {".###.", "#...#", "....#", "..##.", ".#...", "#....", "#####"},
            {".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."}};
        // Each glyph is drawn twice: as white pixels in a 128 × 128 atlas of 8 × 8 cells, 16 per
        // row, and as 4-pixel squares on the screenshot, 24 pixels apart from x 200.
        BufferedImage atlas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        BufferedImage image = new BufferedImage(420, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = page(image, 28);
        g2.drawString("Oak Planks", 10, 40);
        for (int n = 0; n < 3; n++) {
            char c = "128".charAt(n);
            for (int r = 0; r < 7; r++) {
                for (int k = 0; k < 5; k++) {
                    if (glyphs[n][r].charAt(k) == '#') {
                        // A character's cell sits at column c % 16 and row c / 16; '1' (49) is at
                        // column 1, row 3, so its pixels start at 8,24.
                        atlas.setRGB(c % 16 * 8 + k, c / 16 * 8 + r, 0xFFFFFFFF);
                        g2.fillRect(200 + n * 24 + k * 4, 12 + r * 4, 4, 4);
                    }
                }
            }
        }
        g2.dispose();
        // The atlas goes into a resource pack at the path of the default ASCII font texture.
        ImageIO.write(atlas, "png", write("resourcepacks/font/assets/minecraft/textures/font/ascii.png", "").toFile());
        ImageIO.write(image, "png", write("screenshots/blocky.png", "").toFile());
        Game g = importing("click Latest screenshot", OCR_WAIT, "frame");
        // The blocky 128 reads back as 2 stacks, next to the sans serif item name.
        has(g.after("frame"), "text \"Oak Planks\" 36,46", "text \"2 st\" 210,46");
    }

    @Test
    void noScreenshotOpenFolderAndABrokenImageAreAnswered() {
        // A non-image file in the screenshots folder is skipped, so no screenshot is found.
        write("screenshots/notes.txt", "not an image");
        Path broken = write("broken.png", "not an image");
        Game g = importing("click Latest screenshot", "frame # none", "click Open folder", "drop " + broken,
                OCR_WAIT, "frame");
        has(g.after("frame # none"), "No screenshot found");
        Path inbox = dir.resolve("config/materialchecklist/inbox");
        // Open folder prints the inbox path and creates the folder.
        has(g.after("click Open folder"), "[open] " + inbox);
        assertTrue(Files.isDirectory(inbox));
        // The dropped .png holds text, not image data, so reading fails with this message after
        // the OCR wait.
        has(g.after("frame"), "Could not read the screenshot: not a PNG, JPG, BMP or GIF image");
    }

    @Test
    void reviewRowsAreRepickedRecountedRemovedAndDoubleClicked() throws IOException {
        // Rows are drawn 18 pixels apart from y 46: Stone, the unmatched glas pain thing, Torch
        // with no amount, and Dirt, so two need checking. 100,64 selects the second row, Change
        // item opens the picker filtered by glas, and 2 st goes into the amount box; the double
        // click opens the picker for the first row, and 100,100 selects Dirt for Remove.
        Game g = importing("paste Stone 3\\nglas pain thing 7\\nTorch\\nDirt 4", "click Read text", "frame # read",
                "click 100 64", "click Change item", "frame # guess", "click 186 59", "click 150 232", "key ctrl+a",
                "type 2 st", "dclick 100 46", "click 186 59", "click 100 100", "click Remove", "frame",
                "click Create list");
        has(g.after("frame # read"), "4 rows, 2 to check", "text \"(no item)\" 36,64", "text \"?\" 228,82");
        has(g.after("frame # guess"), "editbox [glas]", "item Glass Pane 178,51");
        // Three rows remain and only Torch still lacks an amount.
        has(g.after("frame"), "3 rows, 1 to check");
        // The first row, repicked, keeps its 3; glass pane gets 128, and Torch's missing amount is
        // saved as 1.
        has(lists(dir), "[{\"itemId\": \"minecraft:oak_planks\",\"needed\": 3,", "glass_pane\",\"needed\": 128,",
                "torch\",\"needed\": 1,\"manuallyChecked\": false}]");
    }

    @Test
    void settingButtonsCycleAndAreSavedOnClose() throws IOException {
        // Each label names the current value and a click advances it, so the HUD turns off, the
        // corner moves to bottom right, rows go from 8 to 12, and every on/off choice flips.
        Game g = Game.play(dir, OPEN, "tick", "click Settings", "click HUD: ON", "click HUD corner: Top right",
                "click HUD rows: 8", "click Hide completed: OFF", "click Stack notation: ON",
                "click Count ender chest: ON", "click Glow missing slots: ON", "click Find radius: 16 blocks",
                "click Done");
        // The label updates at once, 16 becoming 24.
        has(g.after("click Find radius: 16 blocks"), "\"Find radius: 24 blocks\"");
        // highlightSeconds keeps 30, untouched, and the file is written when Done closes the
        // screen.
        assertEquals("{\"hudVisible\": false,\"hudCorner\": \"BOTTOM_RIGHT\",\"hudRows\": 12,\"hideCompleted\": true,"
                + "\"stackNotation\": false,\"radius\": 24,\"highlightSeconds\": 30,\"countEnderChest\": false,"
                + "\"glowMissingSlots\": false}", config());
    }

    @Test
    void aHandEditedConfigIsClampedOnLoadAndChoicesWrapAround() throws IOException {
        // Out-of-range values: hudRows 50 and radius 1000 come back as their top values 20 and 64,
        // and highlightSeconds -4 as 30.
        write("config/materialchecklist.json",
                "{\"hudCorner\": \"BOTTOM_LEFT\", \"hudRows\": 50, \"radius\": 1000, \"highlightSeconds\": -4}");
        Game g = Game.play(dir, OPEN, "tick", "click Settings", "frame", "click HUD corner: Bottom left",
                "click HUD rows: 20", "click Find radius: 64 blocks", "click Done");
        has(g.after("frame"), "[HUD rows: 20]", "[Find radius: 64 blocks]");
        // One click past each top value wraps to the first: bottom left to top left, 20 rows to 5,
        // 64 blocks to 8.
        has(config(), "\"hudCorner\": \"TOP_LEFT\",\"hudRows\": 5,", "\"radius\": 8,\"highlightSeconds\": 30,");
    }

    @Test
    void aBrokenConfigFallsBackToTheDefaults() {
        // The file stops mid-value, so it cannot be parsed at all.
        write("config/materialchecklist.json", "{\"hudRows\": ");
        Game g = Game.play(dir, OPEN, "tick", "click Settings", "frame");
        // Every setting shows its default.
        has(g.after("frame"), "[HUD: ON]", "[HUD corner: Top right]", "[HUD rows: 8]", "[Find radius: 16 blocks]");
    }

    /** Black text of this size on a white page. */
    private static Graphics2D page(BufferedImage image, int fontSize) {
        // The whole image is filled white first so the text is the only dark ink.
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.setColor(Color.BLACK);
        g2.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
        return g2;
    }

    /** Plays {@code lines} on the import screen, opened from the checklist screen. */
    private Game importing(String... lines) {
        // Opens the checklist screen, lets a tick pass for it, then clicks Import.
        List<String> all = new ArrayList<>(List.of(OPEN, "tick", "click Import"));
        all.addAll(List.of(lines));
        return Game.play(dir, all.toArray(String[]::new));
    }

    /**
     * Paths are relative to the game folder, so tests can write screenshots, the inbox and config
     * alike.
     */
    private Path write(String name, String text) {
        return Game.write(dir.resolve(name), text);
    }

    private String config() throws IOException {
        // Strips each newline with the indentation after it, so the saved JSON compares as one
        // line.
        return Files.readString(dir.resolve("config/materialchecklist.json")).replaceAll("\\n\\s*", "");
    }
}
