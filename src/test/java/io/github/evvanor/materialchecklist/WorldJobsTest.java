/*
 * Runs scripted game sessions through HudJobsTest.play and checks the text each session reports.
 * The sessions cover container tracking, the Track button, the find-nearby search, slot glow,
 * saving of tracked containers, and disconnect. Each session is a list of command strings. A step
 * tagged with "# name" lets after pick out the text that followed it, and all supplies the whole
 * record as the failure message. Assertions match chat lines, HUD counts such as "35 / 1 st",
 * button text and colour prefixes in rendered frames. Sessions in one test share the temporary
 * directory, so a file written by one session is seen by the next.
 */
package io.github.evvanor.materialchecklist;

import static io.github.evvanor.materialchecklist.HudJobsTest.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13-18: tracking, the track button, find nearby, slot glow, tracked persistence, disconnect. */
class WorldJobsTest {
    /**
     * Key presses named by their key binding ids; going by the replies the tests expect, TRACK
     * toggles tracking of the looked-at container and FIND starts the nearby search.
     */
    static final String TRACK = "key key.materialchecklist.track";
    static final String FIND = "key key.materialchecklist.find";
    /**
     * The colour prefixes end before the alpha part, so a match counts every box of that colour at
     * any opacity; GOLD is the same colour as hex FFC400, which the slot glow tests count.
     */
    static final String BLUE = "rgba(63,169,255,";
    static final String GOLD = "rgba(255,196,0,";

    /**
     * JUnit gives each test a fresh directory; config and save files go under it, and a second
     * play call in the same test sees what the first left there.
     */
    @TempDir
    Path dir;

    /**
     * Counts non-overlapping occurrences of part. Pattern.quote keeps characters such as "(" and
     * "." in the colour strings from acting as regex. The limit -1 keeps trailing empty pieces, so
     * "aXbX" splits into "a", "b" and "" and gives 2 rather than 1.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void trackKeyTogglesADoubleChestAsOneUnit() {
        // The left and right halves placed side by side form one double chest; tracking is added
        // from one half and removed from the other, which works only if both halves are one unit.
        Game g = play(dir, "list 64 Oak Planks", "place chest 2 64 0 north left", "place chest 3 64 0 north right",
                "look 3 64 0", TRACK, "tick 5 # add", "frame # tracked", "look 2 64 0", TRACK, "tick 5 # remove",
                "frame # untracked");
        assertTrue(g.after("tick 5 # add").contains("\"Container tracked for New list\""), g.all());
        // One blue box over both halves: its top spans x 2..4 (camera at x 0.5).
        assertTrue(g.after("frame # tracked").contains(BLUE + "56) (1.559, -0.741, -0.442) (3.441,"), g.all());
        assertTrue(g.after("tick 5 # remove").contains("\"Container no longer tracked for New list\""), g.all());
        // After removal no blue box may remain for either half.
        assertEquals(0, count(g.after("frame # untracked"), BLUE), g.all());
    }

    @Test
    void trackKeyAnswersTooFarAndNotAContainer() {
        // Three refusals: a block that is not a container, looking at nothing, and a barrel beyond
        // reach; the first two share one message.
        Game g = play(dir, "list 64 Oak Planks", "place stone 1 64 1", "look 1 64 1", TRACK, "tick 5 # stone",
                "look none", TRACK, "tick 5 # nothing", "place barrel 8 64 0", "look 8 64 0", TRACK, "tick 5 # far");
        assertTrue(g.after("tick 5 # stone").contains("\"Look at a container to track it\""), g.all());
        assertTrue(g.after("tick 5 # nothing").contains("\"Look at a container to track it\""), g.all());
        // 8.1 blocks from the eyes to the barrel's centre.
        assertTrue(g.after("tick 5 # far").contains("\"That container is too far away to track for New list\""), g.all());
    }

    @Test
    void trackCapIs256BlocksWithADoubleChestCountingTwo() {
        // The two lone barrels near the start are used for the single-block steps just before and
        // after the cap is reached.
        List<String> lines = new ArrayList<>(List.of("list 64 Oak Planks", "place barrel 6 65 0", "place barrel 6 65 1"));
        int pairs = 0;
        // Scans a block grid for double-chest positions where both halves are within reach; x
        // steps by 2, so neighbouring pairs never share a block.
        for (int y = 58; y <= 73; y++) {
            for (int x = -8; x <= 4; x += 2) {
                for (int z = -8; z <= 8; z++) {
                    // Once 128 pairs are scheduled, every remaining position is skipped.
                    if (pairs == 128 || !reach(x, y, z) || !reach(x + 1, y, z)) continue;
                    // A single barrel is tracked before the 128th pair, bringing the total to 255
                    // blocks. The 128th double chest would then need 257 and must be refused,
                    // while the later single barrel makes exactly 256.
                    if (++pairs == 128) lines.addAll(track("6 65 0", "single")); // 127 double chests + 1 = 255
                    lines.add("place chest " + x + " " + y + " " + z + " north left");
                    lines.add("place chest " + (x + 1) + " " + y + " " + z + " north right");
                    lines.addAll(track(x + " " + y + " " + z, "" + pairs));
                }
            }
        }
        // This barrel is tracked after the refused pair; it is the 256th block and must still be
        // accepted.
        lines.addAll(track("6 65 1", "256th"));
        Game g = play(dir, lines.toArray(String[]::new));
        assertTrue(g.after("tick 4 # 127").contains("\"Container tracked for New list\""), g.all());
        assertTrue(g.after("tick 4 # single").contains("\"Container tracked for New list\""), g.all());
        assertTrue(g.after("tick 4 # 128").contains("\"New list already tracks the most containers it can\""), g.all());
        assertTrue(g.after("tick 4 # 256th").contains("\"Container tracked for New list\""), g.all());
    }

    /** Within the 8-block reach of the eyes at the start point. */
    static boolean reach(int x, int y, int z) {
        // Squared distance from the eyes at height 65.12 over the origin column, kept under 62 so
        // that every position stays short of 8² = 64; for barrel 6 65 0 the value is 36 + 0.0144 ≈
        // 36.01.
        return x * x + (y - 65.12) * (y - 65.12) + z * z < 62;
    }

    static List<String> track(String at, String tag) {
        // Each tracking attempt is a look, a key press and four ticks under a tag, so after can
        // find the reply.
        return List.of("look " + at, TRACK, "tick 4 # " + tag);
    }
    @Test
    void trackedOverlayEndsAt48BlocksBrokenIsForgottenUnloadedKeepsItsCounts() {
        // The chest holds 30 planks and the barrel holds 5, so 35 of the 64 needed show as "35 / 1
        // st"; each wait 2100 lets just over two seconds pass before a frame is checked.
        Game g = play(dir, "list 64 Oak Planks", "place chest 3 64 0", "put 3 64 0 oak_planks 30",
                "place barrel 0 64 3", "put 0 64 3 oak_planks 5", "look 3 64 0", TRACK, "tick 5", "look 0 64 3", TRACK,
                "tick 5", "wait 2100", "frame # near", "tp 50 64 3", "frame # 50 away",
                "tp 200 64 0", "put 3 64 0 oak_planks 10", "wait 2100", "frame # unloaded",
                "tp 0 64 0", "break 0 64 3", "wait 2100", "frame # back");
        String near = g.after("frame # near");
        // With both containers tracked near the camera, the blue colour with alpha 56 appears four
        // times.
        assertTrue(near.contains("\"35 / 1 st\"") && count(near, BLUE + "56)") == 4, near);
        assertEquals(3, count(g.after("frame # 50 away"), BLUE), g.all()); // the barrel is 49.5 away
        // Ten planks added while the player is 200 blocks away do not show: the HUD keeps the last
        // counts rather than 0 or 45.
        assertTrue(g.after("frame # unloaded").contains("\"35 / 1 st\""), g.all()); // last counts, not 0 or 45
        String back = g.after("frame # back");
        // Back near the containers, the chest's 40 planks count but the broken barrel's 5 no
        // longer do.
        assertTrue(back.contains("\"40 / 1 st\"") && count(back, BLUE) == 3, back);
    }

    @Test
    void trackButtonTogglesTheLookedAtContainerAndClosingRecounts() {
        // The chest holds 5 planks when it is tracked, and 7 more are put in while its screen is
        // still open.
        Game g = play(dir, "list 64 Oak Planks", "place chest 3 64 0", "put 3 64 0 oak_planks 5", "look 3 64 0",
                "open", "frame # open", "click Track", "tick 12", "frame # tracked", "put 3 64 0 oak_planks 7",
                "close", "tick 3", "frame # closed", "open inventory", "frame # inventory");
        // The frame lists the button's text, its position 250,33 and its size 78 by 16.
        assertTrue(g.after("frame # open").contains("button [Track] 250,33 78x16"), g.all());
        assertTrue(g.after("tick 12").contains("\"Container tracked for New list\""), g.all());
        String tracked = g.after("frame # tracked");
        assertTrue(tracked.contains("button [Untrack]") && tracked.contains("\"5 / 1 st\""), tracked);
        // Closing the screen recounts at once, giving 5 + 7 = 12.
        assertTrue(g.after("frame # closed").contains("\"12 / 1 st\""), g.all()); // not held back 2 s
        // "rack]" matches both "[Track]" and "[Untrack]", so the player's own inventory screen
        // must show neither.
        assertFalse(g.after("frame # inventory").contains("rack]"), g.all());
    }
    @Test
    void findBoxesNearbyContainersHoldingMissingItemsAndTheHudMarksThem() throws Exception {
        // A one-second highlight lifetime lets the gold boxes fade within the later 1100 ms wait.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/materialchecklist.json"), "{\"highlightSeconds\":1}");
        // The list needs 64 planks, 10 stone, 2 dirt and 3 sand; the 2 dirt given to the player
        // cover dirt, and no container holds sand.
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone\\n2 Dirt\\n3 Sand", "give dirt 2",
                "place chest 2 64 0 north left", "place chest 3 64 0 north right", "put 3 64 0 oak_planks 30",
                "place chest 0 64 5", "put 0 64 5 shulker_box 1 with stone 4", // looked into
                "place barrel 5 64 5", "put 5 64 5 oak_planks 1", "loot 5 64 5", // unopened loot: skipped
                "place barrel 10 64 10", "put 10 64 10 dirt 1", // dirt is not missing
                "place barrel 30 64 0", "put 30 64 0 stone 3", // beyond the 16-block radius
                "tick 5", "key key.materialchecklist.open", "tick", "click Find", "tick 3 # find", "frame # found",
                "wait 1100", "frame # faded");
        // The two containers found are the double chest with planks and the chest whose shulker
        // box holds stone; the looted barrel, the dirt barrel and the far barrel add nothing.
        assertTrue(g.after("tick 3 # find").contains("\"Found 2 containers holding 2 missing items\""), g.all());
        String found = g.after("frame # found");
        // The HUD shows one dot for each found item: planks and stone.
        assertTrue(found.contains(GOLD) && count(found, "\"●\"") == 2, found); // planks, stone: not sand (not found)
        String faded = g.after("frame # faded");
        assertFalse(faded.contains(GOLD) || faded.contains("●"), faded);
    }

    @Test
    void findReportsAtMost512Containers() {
        List<String> lines = new ArrayList<>(List.of("list 10 Stone"));
        // Places 513 barrels in a 16 by 16 grid with x and z from -8 to 7, filling full layers at
        // y 60 and 61 plus one barrel at y 62; i = 0 goes to -8 60 -8 and i = 512 goes to -8 62
        // -8.
        for (int i = 0; i < 513; i++) {
            String at = (i % 16 - 8) + " " + (60 + i / 256) + " " + (i / 16 % 16 - 8);
            lines.addAll(List.of("place barrel " + at, "put " + at + " stone 1"));
        }
        lines.addAll(List.of(FIND, "tick 3 # find"));
        Game g = play(dir, lines.toArray(String[]::new));
        // All 513 barrels hold stone, but the report stops at 512.
        assertTrue(g.after("tick 3 # find").contains("\"Found 512 containers holding 1 missing items\""), g.all());
    }

    @Test
    void findAndTrackAnswerNoListNoneFoundAndNothingMissing() {
        // One session covers four states in turn: no list, a list with one chest holding stone,
        // the chest broken, and enough stone given to finish the list.
        Game g = play(dir, "place chest 3 64 0", "look 3 64 0", FIND, "tick 3 # no list", TRACK, "tick 3 # track",
                "open", "frame # no list", "close", "list 10 Stone", "put 3 64 0 stone 4", FIND, "tick 12 # one",
                "break 3 64 0", FIND, "tick 12 # none", "frame # none", "give stone 10", "tick 5", FIND, "tick 3 # done");
        assertTrue(g.after("tick 3 # no list").contains("\"No active list with items\""), g.all());
        assertTrue(g.after("tick 3 # track").contains("\"No active list with items\""), g.all());
        // With no active list, the chest screen shows no Track or Untrack button.
        assertFalse(g.after("frame # no list").contains("rack]"), g.all());
        assertTrue(g.after("tick 12 # one").contains("\"Found 1 containers holding 1 missing items\""), g.all());
        assertTrue(g.after("tick 12 # none").contains("\"No missing items found within 16 blocks\""), g.all());
        // A search that finds nothing also clears the gold box left by the earlier search.
        assertFalse(g.after("frame # none").contains(GOLD), g.all()); // the earlier box is cleared
        assertTrue(g.after("tick 3 # done").contains("\"Nothing on the list is missing\""), g.all());
    }

    @Test
    void withoutTheServerModFindAndTrackSaySoAndOnlyTheInventoryCounts() {
        // "--vanilla-server" joins a server without the mod; the chest screen then counts only the
        // 4 stone the player carries.
        Game g = play(dir, "--vanilla-server", "list 10 Stone", "give stone 4", "place chest 3 64 0", "look 3 64 0",
                FIND, "tick 3 # find", TRACK, "tick 3 # track", "open", "frame # chest", "close",
                "key key.materialchecklist.open", "tick", "frame # screen");
        assertTrue(g.after("tick 3 # find").contains("\"The server does not have Material Checklist\""), g.all());
        assertTrue(g.after("tick 3 # track").contains("\"The server does not have Material Checklist\""), g.all());
        String chest = g.after("frame # chest");
        assertTrue(!chest.contains("rack]") && chest.contains("\"4 / 10\""), chest);
        String screen = g.after("frame # screen");
        // The Find button is listed as inactive, and the screen says counts come from the
        // inventory only.
        assertTrue(screen.contains("button [Find] 300,222 85x20 (inactive)") && screen.contains("inventory only"), screen);
    }

    @Test
    void slotGlowMarksContainerSlotsHoldingMissingItems() {
        // The player carries 3 planks and 64 stone, so stone is done while planks are still
        // missing; the chest holds 5 of each.
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone", "give oak_planks 3", "give stone 64", "place chest 3 64 0",
                "put 3 64 0 oak_planks 5", "put 3 64 0 stone 5", "look 3 64 0", "tick 5", "open", "frame # glow", "close",
                "key key.materialchecklist.open", "tick", "click Settings", "click Glow missing slots: ON", "click Done",
                "close", "open", "frame # off");
        String glow = g.after("frame # glow");
        // Only the chest's planks slot: a wash and three rings; not the done stone, not the player's own planks.
        assertTrue(glow.contains("fill 160,69 176,85 #") && count(glow, "FFC400") == 4, glow);
        // Turning "Glow missing slots" off in Settings removes every gold slot mark once the chest
        // is opened again.
        assertEquals(0, count(g.after("frame # off"), "FFC400"), g.all());
    }

    @Test
    void slotGlowEndsWithTheActiveList() {
        // Deleting the only list leaves no active list, so the reopened chest must draw no glow.
        Game g = play(dir, "list 64 Oak Planks", "place chest 3 64 0", "put 3 64 0 oak_planks 5", "look 3 64 0",
                "tick 5", "open", "frame # glow", "close", "key key.materialchecklist.open", "tick",
                "click Delete list", "click Yes", "close", "open", "frame # no list");
        assertEquals(4, count(g.after("frame # glow"), "FFC400"), g.all());
        assertEquals(0, count(g.after("frame # no list"), "FFC400"), g.all());
    }

    @Test
    void trackedContainersAreSaved100TicksAfterAChangeAndOnStopAndLoadedOnStart() throws Exception {
        // Tracked containers are stored per world under saves/world/data inside the temporary
        // directory.
        Path file = dir.resolve("saves/world/data/materialchecklist-tracked.json");
        String drop = "drop " + file; // the import screen reads the file: unreadable until it is saved
        // The tick 90 and the single tick after opening the screen put the first drop at tick 91,
        // before the 100-tick save; tick 9 then brings the second drop to tick 100.
        Game g = play(dir, "list 64 Oak Planks", "place chest 3 64 0", "put 3 64 0 oak_planks 30", "look 3 64 0",
                TRACK, "tick 90", "key key.materialchecklist.open", "tick", "click Import", drop, "frame # 91",
                "tick 9", drop, "frame # 100", "close", "close",
                "place barrel 0 64 3", "put 0 64 3 oak_planks 5", "look 0 64 3", TRACK, "tick 15");
        assertTrue(g.after("frame # 91").contains("Could not read materialchecklist-tracked.json"), g.all());
        // At tick 100 the file exists and can be read, but it holds nothing the import screen can
        // use as a list.
        assertTrue(g.after("frame # 100").contains("Nothing usable found in that text"), g.all());
        // The barrel was tracked only 15 ticks before the session ended, too soon for the 100-tick
        // save, so its entry shows the save on stop.
        assertTrue(Files.readString(file).contains("{\"minecraft:oak_planks\":5}")); // the barrel, saved on stop
        // Far from both (placed blocks are gone anyway), the HUD shows the counts loaded on start.
        g = play(dir, "tp 200 64 0", "tick 5", "wait 2100", "frame");
        // 30 planks from the chest plus 5 from the barrel, both as they were saved.
        assertTrue(g.after("frame").contains("\"35 / 1 st\""), g.all());
    }

    @Test
    void aBrokenTrackedFileStartsEmptyAndIsWrittenAnew() throws Exception {
        Path file = dir.resolve("saves/world/data/materialchecklist-tracked.json");
        Files.createDirectories(file.getParent());
        // Invalid JSON must not block tracking; the file is written again from an empty start.
        Files.writeString(file, "{broken");
        Game g = play(dir, "list 64 Oak Planks", "place chest 3 64 0", "look 3 64 0", TRACK, "tick 5 # track");
        assertTrue(g.after("tick 5 # track").contains("\"Container tracked for New list\""), g.all());
        // The position is packed as x shifted left by 38 with y in the low bits and z = 0: 3 ×
        // 2^38 + 64 = 824633720896.
        assertTrue(Files.readString(file).contains("\"pos\":" + (3L << 38 | 64)), Files.readString(file));
    }

    @Test
    void disconnectDropsProgressTrackedContainersAndTheHighlight() {
        // Before the disconnect, the 30 planks in the tracked chest plus the 5 carried give 35;
        // the chest has a blue box and the stone barrel has a gold box from the search.
        Game g = play(dir, "list 64 Oak Planks\\n10 Stone", "give oak_planks 5", "place chest 3 64 0",
                "put 3 64 0 oak_planks 30", "place barrel 0 64 5", "put 0 64 5 stone 3", "look 3 64 0", TRACK,
                "tick 5", FIND, "tick 5", "wait 2100", "frame # before", "disconnect", "join", "frame # rejoined",
                "tick 5", "wait 2100", "frame # again");
        String before = g.after("frame # before");
        assertTrue(before.contains("\"35 / 1 st\"") && before.contains(BLUE) && before.contains(GOLD), before);
        String rejoined = g.after("frame # rejoined");
        // Right after rejoining, the count resets to 0 and neither box is drawn.
        assertTrue(rejoined.contains("\"0 / 1 st\"") && !rejoined.contains(BLUE) && !rejoined.contains(GOLD), rejoined);
        String again = g.after("frame # again"); // the tracked containers are asked for again
        // After the wait, the chest's count and blue box return, while the search highlight stays
        // gone.
        assertTrue(again.contains("\"35 / 1 st\"") && again.contains(BLUE) && !again.contains(GOLD), again);
    }
}
