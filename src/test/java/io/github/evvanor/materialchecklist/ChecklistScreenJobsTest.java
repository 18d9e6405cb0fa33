/*
 * Drives the checklist screen through scripted game sessions and checks the printed output and the
 * saved list files. Each test plays on its own temporary game folder, so a second Game.play on
 * that folder acts as a restart that reloads what the first session saved. seed and write prepare
 * the list and state files before the game starts, and has, after and lists read the results back.
 */
package io.github.evvanor.materialchecklist;

import static io.github.evvanor.materialchecklist.Game.has;
import static io.github.evvanor.materialchecklist.Game.lists;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 4 of JOBS.md (the checklist screen), played in the stand-in game. */
class ChecklistScreenJobsTest {
    /**
     * Presses the open mapping by its name; the default-key test below presses the bound letters
     * instead.
     */
    private static final String OPEN = "key key.materialchecklist.open";

    /**
     * JUnit gives every test a fresh folder, so no list, state or config file carries over from
     * another test.
     */
    @TempDir
    Path dir;

    @Test
    void openKeyOpensTheChecklistScreen() {
        // The screen appears in the answer to the tick, not to the key line, so the check reads
        // after("tick").
        has(Game.play(dir, OPEN, "tick").after("tick"), "screen: ChecklistScreen \"Material Checklist\"");
    }

    @Test
    void theDefaultKeysReachTheirMappings() {
        // Each tick carries its own "# ..." label because after finds the last time an identical
        // line was typed; four bare "tick" lines would all resolve to the final one.
        Game g = Game.play(dir, "key h", "tick # hud", "key k", "tick # track", "key n", "tick # find", "key m", "tick");
        has(g.after("tick # hud"), "HUD hidden");
        has(g.after("tick # track"), "Look at a container to track it");
        has(g.after("tick # find"), "No active list with items");
        has(g.after("tick"), "screen: ChecklistScreen");
    }

    @Test
    void openKeyPressedOnAScreenOrOutOfAWorldIsDropped() {
        // Presses open while the checklist screen is already up, and again after disconnect; the
        // ticks after close and after join show those presses are not replayed later.
        Game g = Game.play(dir, OPEN, "tick", OPEN, "tick 2", "close", "tick 3",
                "disconnect", OPEN, "tick 4", "join", "tick 5");
        for (String tick : List.of("tick 2", "tick 3", "tick 4", "tick 5")) {
            assertFalse(g.after(tick).contains("ChecklistScreen"), g.all());
        }
    }

    @Test
    void listsAreCreatedRenamedSelectedAndComeBackAfterARestart() {
        // The click at 200,32 lands in the name box, ctrl+a makes the typing replace its text with
        // Base, and the click at 20,30 selects the first list row again before quitting.
        Game.play(dir, OPEN, "tick", "click New list", "click 200 32", "key ctrl+a", "type Base",
                "click New list", "click 20 30");
        // A second session on the same folder: Base comes back selected, its name in the edit box,
        // above the second list 14 pixels lower.
        Game g = Game.play(dir, OPEN, "tick", "frame");
        has(g.after("frame"), "editbox [Base] 126,24", "text \"Base\" 12,29", "text \"New list\" 12,43");
    }

    @Test
    void aBrokenListFileIsSkippedAndASelectionOfAMissingListIsNone() {
        // seed makes Base active, then state.json is overwritten to point at an id that no list
        // file has.
        seed("stone");
        write("projects/bad.json", "{broken");
        write("state.json", "{\"activeProject\":\"gone\"}");
        String frame = Game.play(dir, OPEN, "tick", "frame").after("frame");
        has(frame, "text \"Base\" 12,29", "button [Delete list] 8,246 110x20 (inactive)");
        // No edit box for Base means nothing is selected, which is also why Delete list is
        // inactive.
        assertFalse(frame.contains("editbox [Base]"), frame);
    }

    @Test
    void deletingAsksFirstThenSelectsTheListLeft() throws IOException {
        Game g = Game.play(dir, OPEN, "tick", "click New list", "click New list", "click Delete list",
                "click No", "click Delete list", "click Yes", "frame");
        has(g.after("click Delete list"), "screen: ConfirmScreen \"Delete this list?\"");
        // The "\n" straight after the button size proves there is no "(inactive)" suffix, so a
        // list is selected again.
        has(g.after("frame"), "editbox [New list] 126,24", "button [Delete list] 8,246 110x20\n");
        try (var files = Files.list(dir.resolve("config/materialchecklist/projects"))) {
            assertEquals(1, files.count());
        }
    }

    @Test
    void addItemFiltersByIdAndAddsOneStackOfThePickedItem() throws IOException {
        Game g = Game.play(dir, OPEN, "tick", "click Add item", "type minecraft:ender_", "frame # picker",
                "click 168 59", "frame");
        // "\nhud:" right after the item shows Ender Pearl is the last item line in the picker, so
        // no other item passes the filter.
        has(g.after("frame # picker"), "item Ender Pearl 160,51\nhud:");
        has(g.after("frame"), "text \"Ender Pearl\" 148,70", "editbox [16] 126,246");
        has(lists(dir), "ender_pearl\",\"needed\": 16,");
    }

    @Test
    void pickingAListedItemSelectsItAndTheGridScrollsByRows() {
        seed("stone");
        // Scroll -1 moves the grid down one row; +3 brings it back to the top, where the first
        // cell is the item already listed, so the click selects that entry (amount 10, still 0/1
        // done) instead of adding it twice.
        Game g = Game.play(dir, OPEN, "tick", "click Add item", "scroll 240 100 -1", "frame # grid",
                "scroll 240 100 3", "click 168 59", "frame # list",
                "click Add item", "type block of", "frame # name", "type z", "frame");
        has(g.after("frame # grid"), "item Birch Planks 160,51");
        has(g.after("frame # list"), "0/1 done", "editbox [10] 126,246");
        has(g.after("frame # name"), "item Block of Quartz 160,51\nhud:");
        // "z" is appended to the filter, making "block ofz", which matches nothing.
        has(g.after("frame"), "No item matches \"block ofz\"");
    }

    @Test
    void anEntryTakesATypedAmountAndATickAndShowsItsBreakdown() throws IOException {
        seed("oak_planks");
        // The click at 300,74 selects the row drawn at 70, and 150,256 focuses the amount box; "2
        // sb + 3 st" reads as 2 × 27 × 64 + 3 × 64 = 3456 + 192 = 3648.
        Game g = Game.play(dir, "give oak_planks 10", OPEN, "tick 5", "click 300 74", "click 150 256",
                "key ctrl+a", "type 2 sb + 3 st", "click Tick", "mouse 130 70", "frame");
        has(g.after("frame"), "tooltip \"Oak Planks: 10 in inventory, 0 in storage, 10 of 3648\"",
                "button [Untick]", "text \"\u2714\" 460,70 #FFFFFFFF");
        has(lists(dir), "oak_planks\",\"needed\": 3648,\"manuallyChecked\": true");
    }

    @Test
    void zeroOrUnreadableAmountsAreIgnoredAndTheCheckboxAndRemoveWork() throws IOException {
        seed("oak_planks", "stone");
        // Neither 0 nor abc changes oak planks from 10; the click at 463,92 hits the checkbox of
        // the second row, which also selects stone (20), so Remove deletes stone.
        Game g = Game.play(dir, OPEN, "tick", "click 300 74", "click 150 256", "key ctrl+a", "type 0",
                "key ctrl+a", "type abc", "click 463 92", "frame", "click Remove");
        has(g.after("frame"), "editbox [20] 126,246", "button [Untick]", "text \"\u2714\" 460,88");
        has(lists(dir), "oak_planks\",\"needed\": 10,");
        assertFalse(lists(dir).contains("stone"), lists(dir));
    }

    @Test
    void rowsScrollOneAtATimeWithinTheListAndClicksFollowTheScroll() {
        seed("stone", "oak_planks", "chest", "barrel", "cobblestone", "stone_bricks", "oak_log", "spruce_log",
                "birch_planks", "spruce_planks");
        // Eight rows fit, from y 70 to 196 in steps of 18, so ten items allow a scroll of two
        // rows. One event of -5 moves a single row; three more stop at two, leaving Chest on top
        // and Spruce Planks last, and the click selects Chest, amount 30.
        Game g = Game.play(dir, OPEN, "tick", "scroll 300 100 -5", "frame # one", "scroll 300 100 -1",
                "scroll 300 100 -1", "scroll 300 100 -1", "click 300 74", "frame");
        has(g.after("frame # one"), "text \"Oak Planks\" 148,70");
        has(g.after("frame"), "text \"Chest\" 148,70", "text \"Spruce Planks\" 148,196", "editbox [30] 126,246");
    }

    /** An active list "Base" holding these items, needing 10, 20, 30... of them. */
    private void seed(String... items) {
        // For seed("stone", "oak_planks") stone needs 10 and oak planks 20; the first entry gets
        // no leading comma.
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            entries.append(i == 0 ? "" : ",").append("{\"itemId\":\"minecraft:").append(items[i])
                    .append("\",\"needed\":").append(10 * (i + 1)).append('}');
        }
        write("projects/p.json", "{\"id\":\"p\",\"name\":\"Base\",\"entries\":[" + entries + "]}");
        // Naming p as the active list is why Base starts selected.
        write("state.json", "{\"activeProject\":\"p\"}");
    }

    private void write(String name, String text) {
        // Paths are relative to the mod's config folder inside the game folder.
        Game.write(dir.resolve("config/materialchecklist/" + name), text);
    }
}
