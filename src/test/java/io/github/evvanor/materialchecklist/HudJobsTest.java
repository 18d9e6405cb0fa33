/*
 * Checks the panel drawn over the world: which rows it lists and in what colour, where it sits,
 * how its key hides it, how its counts follow the inventory, tracked containers and the ender
 * chest, and the OCR self-test run at startup. play wraps Game.play and expands each "list" line
 * into the checklist-screen import steps, so sessions start with an active list named New list.
 * line picks one drawn line out of a frame, and selfTest captures what the mod writes to standard
 * error.
 */
package io.github.evvanor.materialchecklist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10-12 and 19: the HUD panel, the HUD key, live progress, the OCR self-test. */
class HudJobsTest {
    /**
     * The frame line printed when the HUD layer is drawn; its absence shows the panel is hidden.
     */
    static final String LAYER = "layer materialchecklist:checklist";

    /**
     * A fresh game folder per test, so the config written by one test never reaches another.
     */
    @TempDir
    Path dir;

    /** Plays the lines; "list TEXT" imports TEXT as a new active list through the checklist screen. */
    static Game play(Path dir, String... lines) {
        // Pasted text carries line breaks as a literal backslash n, because Game.play joins script
        // lines with real newlines and a real one would split the paste into separate actions.
        List<String> all = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("list ")) {
                // Import, paste, Read text and Create list make the list, and close returns to the
                // world before the next scripted line.
                all.addAll(List.of("key key.materialchecklist.open", "tick", "click Import",
                        "paste " + line.substring(5), "click Read text", "click Create list", "close"));
            } else {
                all.add(line);
            }
        }
        return Game.play(dir, all.toArray(String[]::new));
    }

    @Test
    void hudPanelShowsEachRowByState() {
        // With 64 oak planks and 4 stone, oak planks are done, stone partial, chest and dirt
        // missing, so the header reads 1/4. Later, 200,106 selects the third row, Chest, on the
        // checklist screen, and Tick marks it by hand.
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone\\n3 Chest\\n5 Dirt",
                "give oak_planks 64", "give stone 4", "tick 5", "frame # rows",
                "key key.materialchecklist.open", "tick", "click 200 106", "click Tick", "close", "frame # ticked");
        String rows = g.after("frame # rows");
        assertTrue(rows.contains("text \"New list\"") && rows.contains("text \"1/4\""), rows);
        assertTrue(line(rows, "\"4 / 10\"").endsWith("#FFFFD25A"), rows); // partial: amber
        assertTrue(line(rows, "\"0 / 3\"").endsWith("#FFFF7A6B"), rows); // missing: red
        // Oak planks are first in the list but drawn last as the done row, their 64 shown as one
        // stack.
        assertTrue(rows.contains("\"1 st / 1 st\" 396,80 #FF7CF27C\n  text \"✔\""), rows); // done, last
        // The panel box runs from x 304 to 476 at the top of the screen.
        assertTrue(rows.contains("fill 304,4 476,95 #90000000"), rows); // top right
        // Ticked by hand with none on hand: only the need, and the tick.
        assertTrue(line(g.after("frame # ticked"), "text \"3\"").endsWith("#FF7CF27C"), g.all());
    }

    @Test
    void hudHidesCompletedRowsBeforeTheRowLimitAndShowsTheBanner() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Three rows at most, done rows hidden, and stack notation off so 64 prints as 64.
        Files.writeString(dir.resolve("config/materialchecklist.json"),
                "{\"hudRows\":3,\"hideCompleted\":true,\"stackNotation\":false}");
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone\\n3 Chest\\n5 Dirt\\n7 Sand",
                "give stone 10", "tick 5", "frame # some",
                "give oak_planks 64", "give chest 3", "give dirt 5", "give sand 7", "tick 5", "frame # all");
        String some = g.after("frame # some");
        // Five items minus stone, done and hidden, leave four rows for three places, hence "+1
        // more".
        assertTrue(some.contains("\"+1 more\"") && some.contains("\"0 / 64\""), some);
        assertFalse(some.contains("Stone"), some);
        String all = g.after("frame # all");
        assertTrue(all.contains("\"List complete!\"") && line(all, "\"5/5\"").endsWith("#FF7CF27C"), all);
        // Once all five are done the banner shows and no item row remains.
        assertFalse(all.contains("Oak Planks"), all);
    }

    @Test
    void hudFollowsTheCornerSetting() {
        // Each corner button names the current corner and a click moves to the next, so the frames
        // after the clicks show bottom right, bottom left and top left.
        Game g = play(dir, "list 64 Oak Planks", "key key.materialchecklist.open", "tick", "click Settings",
                "click HUD corner: Top right", "frame # br", "click HUD corner: Bottom right", "frame # bl",
                "click HUD corner: Bottom left", "frame # tl");
        // Every box is 154 by 40 for the one-row list; only its corner changes.
        assertTrue(g.after("frame # br").contains("fill 322,226 476,266 #90000000"), g.all());
        assertTrue(g.after("frame # bl").contains("fill 4,186 158,226 #90000000"), g.all());
        assertTrue(g.after("frame # tl").contains("fill 4,4 158,44 #90000000"), g.all());
    }

    @Test
    void hudKeyTogglesThePanelAndKeepsTheChoice() throws Exception {
        Game g = play(dir, "list 64 Oak Planks", "key key.materialchecklist.hud", "tick", "frame # off");
        assertTrue(g.after("tick").contains("action bar: \"Checklist HUD hidden\""), g.all());
        assertFalse(g.after("frame # off").contains(LAYER), g.all());
        // The choice is written to the config file at once, before any restart.
        assertTrue(Files.readString(dir.resolve("config/materialchecklist.json")).contains("\"hudVisible\": false"));

        // After a restart it is still hidden; a press made while a screen is open is dropped.
        g = play(dir, "frame # restarted", "open inventory", "key key.materialchecklist.hud", "tick 1", "close",
                "tick 2", "frame # dropped", "key key.materialchecklist.hud", "tick", "frame # on");
        // A second session on the same folder; after("tick") here means the last bare "tick",
        // since the others are "tick 1" and "tick 2".
        assertFalse(g.after("frame # restarted").contains(LAYER), g.all());
        assertFalse(g.after("frame # dropped").contains(LAYER), g.all());
        assertTrue(g.after("tick").contains("action bar: \"Checklist HUD shown\""), g.all());
        assertTrue(g.after("frame # on").contains(LAYER), g.all());
    }

    @Test
    void liveProgressSumsInventoryTrackedContainersAndEnderChest() {
        // Oak planks come from the cursor (8) and the chest (20), stone from inside a shulker box
        // in the inventory, dirt from the ender chest. The chest is tracked by looking at it and
        // pressing the track key.
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone\\n5 Dirt",
                "give shulker_box 1 with stone 4", "cursor oak_planks 8", "ender dirt 5",
                "place chest 2 64 0", "put 2 64 0 oak_planks 20", "look 2 64 0", "key key.materialchecklist.track",
                "tick 5", "wait 2100", "frame # counted",
                "put 2 64 0 oak_planks 30", "tick 20", "frame # throttled", "wait 2100", "frame # recounted",
                "key key.materialchecklist.open", "tick", "click Settings", "click Count ender chest: ON",
                "click Done", "close", "wait 2100", "frame # no ender");
        String counted = g.after("frame # counted");
        assertTrue(counted.contains("\"28 / 1 st\""), counted); // 8 on the cursor + 20 in the chest
        assertTrue(counted.contains("\"4 / 10\""), counted); // inside the shulker box
        assertTrue(counted.contains("\"5 / 5\""), counted); // ender chest
        // 30 more go into the chest, yet 20 ticks later the panel still shows 28; only after
        // another 2100 ms wait does it show 58, so container counts are refreshed on a timer
        // rather than on every tick.
        assertTrue(g.after("frame # throttled").contains("\"28 / 1 st\""), g.all());
        assertTrue(g.after("frame # recounted").contains("\"58 / 1 st\""), g.all());
        // Turning ender chest counting off drops dirt from 5 to 0 at the next refresh.
        assertTrue(g.after("frame # no ender").contains("\"0 / 5\""), g.all());
    }

    @Test
    void ocrSelfTestLogsWhatItReadBack() throws Exception {
        assertTrue(selfTest(dir).contains("OCR self-test read: \"Oak Planks 128\""));
    }

    @Test
    void ocrSelfTestFailureIsLoggedAndTheGameStillStarts() throws Exception {
        Files.createDirectories(dir.resolve("config/materialchecklist"));
        // A plain file where the tessdata folder is expected makes the self-test fail.
        Files.writeString(dir.resolve("config/materialchecklist/tessdata"), "not a folder");
        String log = selfTest(dir);
        assertTrue(log.contains("OCR self-test failed"), log);
        // "ready: world" shows startup went on after the failure.
        assertTrue(log.contains("ready: world"), log);
    }

    /** The first line of {@code text} holding {@code part}. */
    static String line(String text, String part) {
        // Gives "" when no line matches, so an endsWith check fails rather than throwing.
        return text.lines().filter(l -> l.contains(part)).findFirst().orElse("");
    }

    /** Plays a session with the self-test requested; returns what the mod logged plus the game's output. */
    private static String selfTest(Path dir) {
        // Standard error is swapped for a buffer and the self-test property set for this session
        // only; the finally block puts both back so later tests in the same JVM neither run the
        // self-test nor lose their error output.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("materialchecklist.ocrSelfTest", "true");
        System.setErr(new PrintStream(log, true));
        try {
            // No script lines: the session starts, runs the self-test and quits.
            String out = Game.play(dir).all();
            return log + out;
        } finally {
            System.setErr(err);
            System.clearProperty("materialchecklist.ocrSelfTest");
        }
    }
}
