/*
 * Shows every saved project in a left column and the active project's entries on the right, and
 * lets the user edit them through ProjectStore, which writes each change to disk at once. Layout
 * bounds are computed in init and shared by the rendering, click hit-testing and row-count
 * helpers, so all three stay aligned with one another. The render pass reads ProgressModel counts
 * and the active project each frame. Clicks and the editing widgets update the project through
 * ProjectStore and then refresh the controls with syncSelection or by rebuilding the widgets.
 */
package io.github.evvanor.materialchecklist.client.ui;

import io.github.evvanor.materialchecklist.client.FindController;
import io.github.evvanor.materialchecklist.client.ItemIndex;
import io.github.evvanor.materialchecklist.client.ProgressModel;
import io.github.evvanor.materialchecklist.client.TrackedController;
import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;
import io.github.evvanor.materialchecklist.core.count.StackMath;
import io.github.evvanor.materialchecklist.core.list.Entry;
import io.github.evvanor.materialchecklist.core.list.Progress;
import io.github.evvanor.materialchecklist.core.list.Project;

import java.util.List;
import java.util.OptionalLong;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The whole feature surface: the project list on the left, the active project
 * on the right, and the settings behind a button.
 */
public final class ChecklistScreen extends Screen {

    private static final int MARGIN = 8;
    private static final int LIST_W = 110;
    private static final int PROJ_H = 14;
    private static final int ROW_H = 18;
    private static final int TOP = 24;
    private static final int BTN_H = 20;

    /**
     * Colours are ARGB with alpha in the top byte, so the background fills are translucent
     * overlays on the screen behind.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int FAINT = 0xFFA0A0A0;
    private static final int SUMMARY = 0xFFD0D0D0;
    private static final int ACTIVE_BG = 0x50FFFFFF;
    private static final int HOVER_BG = 0x25FFFFFF;
    private static final int PANEL_BG = 0x60000000;
    private static final int MISSING = 0xFFFF7A6B;
    private static final int PARTIAL = 0xFFFFD25A;
    private static final int DONE = 0xFF7CF27C;
    private static final int WARNING = 0xFFFF5555;

    private final Screen parent;
    /**
     * Item id of the selected entry; entries are matched by item id, so it stays valid across
     * saves that replace the Project instance.
     */
    private String selectedItem;
    /**
     * Index of the first visible entry row; mouseScrolled can push it out of range, and the render
     * pass clamps it back.
     */
    private int scroll;
    /**
     * True only while syncSelection writes into neededBox, so onNeededTyped ignores that
     * programmatic change.
     */
    private boolean settingNeeded;

    private EditBox nameBox;
    private EditBox neededBox;
    private Button tickButton;
    private Button removeButton;

    /**
     * Right-panel x and width plus the vertical bounds, set in init and read by rendering,
     * mouseClicked and the visibility helpers.
     */
    private int rx;
    private int rw;
    private int rowsTop;
    private int rowsBottom;
    private int listBottom;

    public ChecklistScreen(Screen parent) {
        super(Component.translatable("materialchecklist.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // With a 240-high screen this gives rowsTop 64, rowsBottom 184, listBottom 188, bottom1
        // 192 and bottom2 216, so the two button rows sit below both panels.
        rx = MARGIN + LIST_W + 8;
        rw = width - rx - MARGIN;
        rowsTop = TOP + 40;
        rowsBottom = height - 2 * BTN_H - MARGIN - MARGIN;
        listBottom = height - 2 * BTN_H - MARGIN - 4;
        int bottom1 = height - 2 * BTN_H - MARGIN;
        int bottom2 = height - BTN_H - 4;

        addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.new_list"), b -> {
            // create also selects the new project, so rebuilding the widgets gives the name box
            // the new project.
            ProjectStore.create(Component.translatable("materialchecklist.screen.default_name").getString());
            selectedItem = null;
            rebuildWidgets();
        }).bounds(MARGIN, bottom1, LIST_W, BTN_H).build());

        Button delete = addRenderableWidget(Button.builder(
                Component.translatable("materialchecklist.screen.delete_list"), b -> confirmDelete())
                .bounds(MARGIN, bottom2, LIST_W, BTN_H).build());

        Project project = ProjectStore.active().orElse(null);
        delete.active = project != null;

        // Bottom row: import, add, find, settings.
        int quarter = (rw - 6) / 4;
        addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.import"),
                b -> minecraft.gui.setScreen(new ImportScreen(this)))
                .bounds(rx, bottom1, quarter, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.add_item"),
                b -> pickItem())
                .bounds(rx + quarter + 2, bottom1, quarter, BTN_H).build());
        Button find = addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.find"),
                b -> {
                    // Closing first saves the config and restores the parent screen before the
                    // find starts.
                    onClose();
                    FindController.find(minecraft);
                })
                .bounds(rx + 2 * (quarter + 2), bottom1, quarter, BTN_H).build());
        // Finding needs both an active project and the mod on the server.
        find.active = project != null && ClientNet.serverHasMod();
        addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.settings"),
                b -> minecraft.gui.setScreen(new SettingsScreen(this)))
                .bounds(rx + 3 * (quarter + 2), bottom1, rw - 3 * (quarter + 2), BTN_H).build());

        // Selected-entry editing.
        neededBox = new EditBox(font, rx, bottom2, 70, BTN_H,
                Component.translatable("materialchecklist.screen.needed"));
        neededBox.setMaxLength(32);
        neededBox.setHint(Component.translatable("materialchecklist.screen.needed"));
        // Every keystroke goes through onNeededTyped, which keeps only valid positive values.
        neededBox.setResponder(this::onNeededTyped);
        addRenderableWidget(neededBox);

        tickButton = addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.tick"),
                b -> toggleSelected())
                .bounds(rx + 74, bottom2, 80, BTN_H).build());
        removeButton = addRenderableWidget(Button.builder(Component.translatable("materialchecklist.screen.remove"),
                b -> removeSelected())
                .bounds(rx + 158, bottom2, 60, BTN_H).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(rx + rw - 60, bottom2, 60, BTN_H).build());

        // The name field exists only with an active project; without one nameBox stays null.
        if (project != null) {
            nameBox = new EditBox(font, rx, TOP, rw, 18, Component.translatable("materialchecklist.screen.name"));
            nameBox.setMaxLength(48);
            nameBox.setValue(project.name());
            nameBox.setResponder(this::onRenamed);
            addRenderableWidget(nameBox);
        } else {
            nameBox = null;
        }
        // Runs last so the editing controls created above reflect the current selection.
        syncSelection();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, getTitle(), width / 2, 8, TEXT);

        List<Project> projects = ProjectStore.all();
        Project active = ProjectStore.active().orElse(null);

        // Project list.
        g.fill(MARGIN, TOP, MARGIN + LIST_W, listBottom, PANEL_BG);
        // Project rows start at TOP + 2 and are PROJ_H apart, the same arithmetic mouseClicked
        // inverts.
        for (int i = 0; i < projects.size(); i++) {
            int y = TOP + 2 + i * PROJ_H;
            if (i >= visibleProjects()) {
                // Too many lists for the space.
                break;
            }
            Project p = projects.get(i);
            boolean isActive = active != null && active.id().equals(p.id());
            if (isActive || inside(mouseX, mouseY, MARGIN, y, LIST_W, PROJ_H)) {
                g.fill(MARGIN, y, MARGIN + LIST_W, y + PROJ_H, isActive ? ACTIVE_BG : HOVER_BG);
            }
            g.text(font, trim(p.name(), LIST_W - 8), MARGIN + 4, y + 3, TEXT, false);
        }
        if (projects.isEmpty()) {
            g.textWithWordWrap(font, Component.translatable("materialchecklist.screen.no_lists"),
                    MARGIN + 4, TOP + 4, LIST_W - 8, FAINT);
        }

        if (active == null) {
            return;
        }

        // Summary line: progress and the tracked counts together.
        Progress progress = ProgressModel.progress();
        if (progress != null) {
            boolean modded = ClientNet.serverHasMod();
            Component summary = Component.translatable(
                    modded ? "materialchecklist.screen.summary" : "materialchecklist.screen.summary_no_server",
                    progress.doneCount(), progress.total(),
                    Math.round(progress.fraction() * 100.0), TrackedController.count());
            g.fill(rx, TOP + 20, rx + rw, TOP + 36, PANEL_BG);
            // The warning colour and the no-server text flag that the server lacks the mod.
            g.text(font, trim(summary.getString(), rw - 8), rx + 4, TOP + 24,
                    modded ? SUMMARY : WARNING, false);
        }

        // Entry rows.
        g.fill(rx, rowsTop, rx + rw, rowsBottom, PANEL_BG);
        List<Entry> entries = active.entries();
        if (entries.isEmpty()) {
            g.textWithWordWrap(font, Component.translatable("materialchecklist.screen.empty"),
                    rx + 6, rowsTop + 6, rw - 12, FAINT);
        }
        int visible = visibleRows();
        // Keeps the last page full: 10 entries with 6 visible allow scroll 0 to 4; with fewer
        // entries than rows it stays 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - visible));

        boolean stacks = ConfigIo.get().stackNotation;
        for (int i = 0; i < visible && scroll + i < entries.size(); i++) {
            Entry entry = entries.get(scroll + i);
            int y = rowsTop + 1 + i * ROW_H;
            boolean selected = entry.itemId().equals(selectedItem);
            if (selected || inside(mouseX, mouseY, rx, y, rw, ROW_H)) {
                g.fill(rx, y, rx + rw, y + ROW_H, selected ? ACTIVE_BG : HOVER_BG);
            }

            long have = ProgressModel.have(entry.itemId());
            // A manual tick marks the entry done no matter how many items are counted.
            boolean done = entry.manuallyChecked() || have >= entry.needed();

            g.item(ItemIndex.stack(entry.itemId()), rx + 2, y + 1);
            int stack = ItemIndex.stackSize(entry.itemId());
            String amount = format(have, stack, stacks) + " / " + format(entry.needed(), stack, stacks);

            // Right to left the row holds a 10px checkbox 14px from the edge, the right-aligned
            // amount 6px before it, and the name from rx + 22 ending 6px before the amount.
            int boxX = rx + rw - 14;
            int amountX = boxX - 6 - font.width(amount);
            int nameRight = amountX - rx - 28;
            // trim returns an empty string when a long amount leaves the name no positive width.
            g.text(font, trim(ItemIndex.name(entry.itemId()).getString(), nameRight), rx + 22, y + 5, TEXT, false);
            g.text(font, amount, amountX, y + 5, done ? DONE : (have > 0 ? PARTIAL : MISSING), false);

            g.outline(boxX, y + 4, 10, 10, done ? DONE : FAINT);
            if (done) {
                // A white tick means manually checked; a green tick means the counted amount
                // reached the need.
                g.text(font, "\u2714", boxX + 2, y + 5, entry.manuallyChecked() ? TEXT : DONE, false);
            }

            // The breakdown tooltip appears only over the 16px item icon, not the whole row.
            if (inside(mouseX, mouseY, rx + 2, y + 1, 16, 16)) {
                g.setTooltipForNextFrame(font, tooltip(entry, have), mouseX, mouseY);
            }
        }
    }

    private Component tooltip(Entry entry, long have) {
        return Component.translatable("materialchecklist.screen.breakdown",
                ItemIndex.name(entry.itemId()),
                ProgressModel.inInventory(entry.itemId()),
                ProgressModel.inStorage(entry.itemId()),
                have, entry.needed());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets handle the click first, so the buttons and edit boxes take priority over row
        // hit-testing.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        int mx = (int) event.x();
        int my = (int) event.y();

        List<Project> projects = ProjectStore.all();
        if (mx >= MARGIN && mx < MARGIN + LIST_W && my >= TOP + 2) {
            // Inverts the row layout: a click at y 55 gives (55 - 26) / 14 = 2, the third project.
            int index = (my - TOP - 2) / PROJ_H;
            // Only rows that fit completely are drawn, and only those take clicks.
            if (index < projects.size() && index < visibleProjects()) {
                ProjectStore.setActive(projects.get(index).id());
                selectedItem = null;
                scroll = 0;
                // Rebuilding refreshes the name box and the delete and find states for the newly
                // active project.
                rebuildWidgets();
                return true;
            }
        }

        Project active = ProjectStore.active().orElse(null);
        if (active != null && mx >= rx && mx < rx + rw && my >= rowsTop && my < rowsBottom) {
            // Rows are offset by one pixel from rowsTop and counted from the scroll position,
            // matching the render loop.
            int index = scroll + (my - rowsTop - 1) / ROW_H;
            if (index < active.entries().size() && index - scroll < visibleRows()) {
                Entry entry = active.entries().get(index);
                // A click on the checkbox toggles; anywhere else selects.
                if (mx >= rx + rw - 16) {
                    ProjectStore.save(active.withEntry(entry.toggled()));
                }
                selectedItem = entry.itemId();
                syncSelection();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Moves one row per wheel notch regardless of the delta size; scrolling down raises the
        // index, and rendering clamps it.
        scroll -= (int) Math.signum(deltaY);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Persists the config on every close, including the close triggered by the find button.
        ConfigIo.save();
        minecraft.gui.setScreen(parent);
    }

    /** The screen this one returns to on close. */
    Screen parentScreen() {
        return parent;
    }

    /** Project rows that fit completely above the list's bottom. */
    private int visibleProjects() {
        // Integer division drops a partial last row; with listBottom 188 that is 162 / 14 = 11
        // rows.
        return (listBottom - TOP - 2) / PROJ_H;
    }

    private int visibleRows() {
        // At least one row is always reported, even when the panel is shorter than a row.
        return Math.max(1, (rowsBottom - rowsTop - 2) / ROW_H);
    }

    private void pickItem() {
        minecraft.gui.setScreen(new ItemPickerScreen(this, "", id -> {
            // With no active project the pick creates one, which create also makes active, so the
            // item has somewhere to go.
            Project project = ProjectStore.active().orElseGet(
                    () -> ProjectStore.create(Component.translatable("materialchecklist.screen.default_name").getString()));
            boolean present = project.entries().stream().anyMatch(e -> e.itemId().equals(id));
            // A duplicate pick adds nothing and only selects the existing entry; a new entry
            // starts needing one stack.
            if (!present) {
                ProjectStore.save(project.withEntry(new Entry(id, ItemIndex.stackSize(id), false)));
            }
            // Only the selectedItem field is set here; syncSelection reads it when it next runs.
            selectedItem = id;
        }));
    }

    private void confirmDelete() {
        // The project is captured now so the confirmation deletes the one that was active when
        // delete was clicked.
        Project project = ProjectStore.active().orElse(null);
        if (project == null) {
            return;
        }
        minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                // ProjectStore then makes the first project by name active, or none when no
                // project is left.
                ProjectStore.delete(project.id());
                selectedItem = null;
            }
            // Returns to this screen whether or not the delete was confirmed.
            minecraft.gui.setScreen(this);
        }, Component.translatable("materialchecklist.screen.delete_title"),
                Component.translatable("materialchecklist.screen.delete_message", project.name())));
    }

    private void onRenamed(String name) {
        // Saves on every keystroke; the file is keyed by id, so a rename rewrites the same file.
        ProjectStore.active().ifPresent(p -> ProjectStore.save(p.withName(name)));
    }

    private void onNeededTyped(String text) {
        if (settingNeeded || selectedItem == null) {
            return;
        }
        Project project = ProjectStore.active().orElse(null);
        Entry entry = selected(project);
        if (entry == null) {
            return;
        }
        // Parsing gets the item's stack size, so stack-based input can be converted to a count.
        OptionalLong value = StackMath.parse(text, ItemIndex.stackSize(entry.itemId()));
        // Unparsable, zero or unchanged values are not saved, so half-typed text stays in the
        // field without altering the project.
        if (value.isPresent() && value.getAsLong() > 0 && value.getAsLong() != entry.needed()) {
            ProjectStore.save(project.withEntry(entry.withNeeded(value.getAsLong())));
        }
    }

    private void toggleSelected() {
        Project project = ProjectStore.active().orElse(null);
        Entry entry = selected(project);
        if (entry != null) {
            // syncSelection afterwards swaps the button label between tick and untick.
            ProjectStore.save(project.withEntry(entry.toggled()));
            syncSelection();
        }
    }

    private void removeSelected() {
        Project project = ProjectStore.active().orElse(null);
        Entry entry = selected(project);
        if (entry != null) {
            ProjectStore.save(project.without(entry.itemId()));
            selectedItem = null;
            syncSelection();
        }
    }

    private Entry selected(Project project) {
        if (project == null || selectedItem == null) {
            return null;
        }
        // Finds the entry by item id; null when nothing is selected or the item is no longer in
        // the project.
        return project.entries().stream().filter(e -> e.itemId().equals(selectedItem)).findFirst().orElse(null);
    }

    /**
     * Mirrors the selected entry into the editing controls. The guard stops the
     * field's own responder from writing back the value it was just given.
     */
    private void syncSelection() {
        Entry entry = selected(ProjectStore.active().orElse(null));
        boolean has = entry != null;
        neededBox.active = has;
        neededBox.setEditable(has);
        tickButton.active = has;
        removeButton.active = has;
        settingNeeded = true;
        // Set under the guard so the responder does not save the value it was just given.
        neededBox.setValue(has ? Long.toString(entry.needed()) : "");
        settingNeeded = false;
        tickButton.setMessage(Component.translatable(has && entry.manuallyChecked()
                ? "materialchecklist.screen.untick" : "materialchecklist.screen.tick"));
    }

    private String trim(String text, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Reserves the ellipsis width first so the shortened text plus "..." still fits maxWidth.
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private static String format(long n, int stack, boolean stacks) {
        // Stack notation follows the config flag; otherwise the plain item count is shown.
        return stacks ? StackMath.format(n, stack) : Long.toString(n);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges belong to the next cell, so adjacent rows
        // never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
