/*
 * Turns parsed lines into mutable Row objects that the user can correct before saving. A click
 * selects a row. The change button or a double click opens ItemPickerScreen, whose callback edits
 * the same Row object. The count box writes straight into the selected row, and remove deletes it.
 * Because this instance is the picker's parent, the rows survive the round trip, while `init`
 * rebuilds the widgets and `syncSelection` reapplies the selection state. Accepting sums the
 * counts per item id and saves them into a new or the active project through ProjectStore, then
 * opens a ChecklistScreen.
 */
package io.github.evvanor.materialchecklist.client.ui;

import io.github.evvanor.materialchecklist.client.ItemIndex;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;
import io.github.evvanor.materialchecklist.core.count.StackMath;
import io.github.evvanor.materialchecklist.core.list.Entry;
import io.github.evvanor.materialchecklist.core.list.Project;
import io.github.evvanor.materialchecklist.core.parse.ParsedLine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Second step of an import: an editable table of parsed lines (icon, item name, count, plus the
 * raw text for reference). Rows without a matched item are flagged red, rows with an unsure match
 * or unknown count amber; any row can be corrected, a wrong row can be removed, and the result can
 * create a project or merge into the active one.
 */
public final class ReviewScreen extends Screen {
  private static final int MARGIN = 8;
  private static final int ROW_H = 18;
  private static final int BTN_H = 20;
  private static final int TOP = 40;

  private static final int TEXT = 0xFFFFFFFF;
  private static final int FAINT = 0xFF909090;
  private static final int PANEL_BG = 0x60000000;
  private static final int SELECTED_BG = 0x50FFFFFF;
  private static final int HOVER_BG = 0x25FFFFFF;
  private static final int OK = 0xFF7CF27C;
  private static final int CHECK = 0xFFFFD25A;
  private static final int BAD = 0xFFFF7A6B;

  /**
   * One editable import row; mutated by the edit affordances below. A count of
   * {@link ParsedLine#NO_COUNT} is unknown.
   */
  private static final class Row {
    final String raw;
    String itemId;
    long count;
    boolean sure;

    Row(ParsedLine line) {
      // Tabs become spaces for the faint reference column at the right.
      this.raw = line.raw().replace('\t', ' ');
      // Null means the parser found no item. This row then shows as red and is left out when
      // accepting.
      this.itemId = line.match() == null ? null : line.match().candidate().id();
      this.count = line.count();
      // True when the parser did not flag the line. Picking an item by hand also sets it.
      this.sure = !line.needsReview();
    }

    /**
     * Red when there is no item. Green only when the match is sure and the count is known. Amber
     * in every other case.
     */
    int colour() {
      if (itemId == null) {
        return BAD;
      }
      return sure && count != ParsedLine.NO_COUNT ? OK : CHECK;
    }
  }

  private final ImportScreen importScreen;
  private final List<Row> rows = new ArrayList<>();
  /**
   * Index into rows, or -1 when nothing is selected.
   */
  private int selected = -1;
  /**
   * First visible row. It is clamped each frame during drawing, so scrolling may leave it out of
   * range until then.
   */
  private int scroll;
  /**
   * Set while `syncSelection` fills the count box, so the box's responder does not write that
   * value back into a row.
   */
  private boolean settingCount;

  private EditBox countBox;
  private EditBox nameBox;
  private Button changeButton;
  private Button removeButton;

  // init geometry
  private int x;
  private int w;
  private int rowsBottom;

  public ReviewScreen(ImportScreen importScreen, List<ParsedLine> lines) {
    super(Component.translatable("materialchecklist.review.title"));
    this.importScreen = importScreen;
    for (ParsedLine line : lines) {
      rows.add(new Row(line));
    }
  }

  @Override
  protected void init() {
    w = Math.min(460, width - MARGIN * 2);
    x = (width - w) / 2;
    // Two button rows at the bottom, each 24px high including its gap. The row list stops 6px
    // above the upper one.
    int bottom2 = height - BTN_H - MARGIN / 2;
    int bottom1 = bottom2 - BTN_H - MARGIN / 2;
    rowsBottom = bottom1 - 6;

    // Row-editing affordances.
    changeButton = addRenderableWidget(
        Button.builder(Component.translatable("materialchecklist.review.change"), b -> changeSelected())
            .bounds(x, bottom1, 100, BTN_H)
            .build());
    // Sits 4px right of the 100px change button. The remove button follows at 188 after this 80px
    // box.
    countBox = new EditBox(font, x + 104, bottom1, 80, BTN_H,
        Component.translatable("materialchecklist.screen.needed"));
    countBox.setMaxLength(32);
    countBox.setHint(Component.translatable("materialchecklist.screen.needed"));
    countBox.setResponder(this::onCountTyped);
    addRenderableWidget(countBox);
    removeButton = addRenderableWidget(
        Button.builder(Component.translatable("materialchecklist.screen.remove"), b -> removeSelected())
            .bounds(x + 188, bottom1, 70, BTN_H)
            .build());
    addRenderableWidget(
        Button.builder(Component.translatable("gui.back"), b -> minecraft.gui.setScreen(importScreen))
            .bounds(x + w - 70, bottom1, 70, BTN_H)
            .build());

    // Row-2 actions: name + new project, or merge into the active project.
    Project active = ProjectStore.active().orElse(null);
    // Three equal columns with MARGIN/2 gaps. For example, w = 460 gives third = 150, columns at
    // x, x + 154 and x + 308, and the last one is 152 wide.
    int third = (w - MARGIN) / 3;
    // Reads the previous box before replacing it, so a typed project name survives the picker
    // round trip and resizes. On the first `init` it is empty.
    String typedName = nameBox == null ? "" : nameBox.getValue();
    nameBox = new EditBox(font, x, bottom2, third, BTN_H,
        Component.translatable("materialchecklist.screen.name"));
    nameBox.setMaxLength(48);
    nameBox.setHint(Component.translatable("materialchecklist.review.new_name"));
    nameBox.setValue(typedName);
    addRenderableWidget(nameBox);
    addRenderableWidget(
        Button.builder(Component.translatable("materialchecklist.review.create"), b -> accept(false))
            .bounds(x + third + MARGIN / 2, bottom2, third, BTN_H)
            .build());
    Button add = addRenderableWidget(
        Button.builder(active == null
                ? Component.translatable("materialchecklist.review.add_none")
                : Component.translatable("materialchecklist.review.add_to", trim(active.name(), third - 40)),
                b -> accept(true))
            .bounds(x + 2 * (third + MARGIN / 2), bottom2, w - 2 * (third + MARGIN / 2), BTN_H)
            .build());
    add.active = active != null;
    // Applies the current selection to the freshly built change, remove and count widgets.
    syncSelection();
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(g, mouseX, mouseY, partialTick);
    g.centeredText(font, getTitle(), width / 2, 10, TEXT);
    // Counts every amber and red row.
    long unsure = rows.stream().filter(r -> r.colour() != OK).count();
    g.centeredText(font,
        Component.translatable("materialchecklist.review.summary", rows.size(), unsure),
        width / 2, 24, unsure > 0 ? CHECK : OK);

    g.fill(x, TOP, x + w, rowsBottom, PANEL_BG);
    int visible = visibleRows();
    // The upper bound is rows.size() - visible, floored at 0. This keeps scrolling and row removal
    // from showing blank space past the last row.
    scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visible));
    // The left half holds the status stripe, icon, name and count. The right half holds the raw
    // text.
    int col2 = x + w / 2;
    for (int i = 0; i < visible && scroll + i < rows.size(); i++) {
      int index = scroll + i;
      Row row = rows.get(index);
      int y = TOP + 1 + i * ROW_H;
      if (index == selected || inside(mouseX, mouseY, x, y, w, ROW_H)) {
        g.fill(x, y, x + w, y + ROW_H, index == selected ? SELECTED_BG : HOVER_BG);
      }
      g.fill(x, y + 1, x + 3, y + ROW_H - 1, row.colour());
      if (row.itemId != null) {
        g.item(ItemIndex.stack(row.itemId), x + 6, y + 1);
      }

      String name = row.itemId == null
          ? Component.translatable("materialchecklist.review.no_item").getString()
          : ItemIndex.name(row.itemId).getString();
      // Unknown counts show as "?". Known counts are formatted with the item's stack size, or 64
      // when there is no item.
      String amount = row.count == ParsedLine.NO_COUNT
          ? "?" : StackMath.format(row.count, row.itemId == null ? 64 : ItemIndex.stackSize(row.itemId));
      // The name gets the left half minus the icon area, the amount's width and a margin, so it
      // never overlaps the amount.
      g.text(font, trim(name, col2 - x - 30 - font.width(amount) - MARGIN), x + 26, y + 5,
          row.itemId == null ? BAD : TEXT, false);
      g.text(font, amount, col2 - 6 - font.width(amount), y + 5, row.colour(), false);
      g.text(font, trim(row.raw, x + w - col2 - 6), col2 + 2, y + 5, FAINT, false);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    if (super.mouseClicked(event, doubleClick)) {
      return true;
    }
    int mx = (int) event.x();
    int my = (int) event.y();
    // Clicks outside the row panel are left unhandled.
    if (mx < x || mx >= x + w || my < TOP || my >= rowsBottom) {
      return false;
    }
    // Rows start at TOP + 1. For example, my = TOP + 20 gives 19/18 = 1, which is the second
    // visible row.
    int index = scroll + (my - TOP - 1) / ROW_H;
    // Also rejects the partial strip below the last whole visible row.
    if (index < rows.size() && index - scroll < visibleRows()) {
      selected = index;
      syncSelection();
      if (doubleClick) {
        changeSelected();
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
    // Left unclamped here, since the next frame clamps it.
    scroll -= (int) Math.signum(deltaY);
    return true;
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(importScreen);
  }

  // --- Row editing affordances.

  private int visibleRows() {
    // At least one row, even when the panel is very short.
    return Math.max(1, (rowsBottom - TOP - 2) / ROW_H);
  }

  /** Open the searchable picker (pre-filled when the row has no item yet). */
  private void changeSelected() {
    if (selected < 0) {
      return;
    }
    Row row = rows.get(selected);
    // Only rows without an item get a search guess. Rows that have one open with an empty query,
    // which shows every item.
    String query = row.itemId == null ? guessQuery(row.raw) : "";
    minecraft.gui.setScreen(new ItemPickerScreen(this, query, id -> {
      // The lambda holds the Row itself, so the edit still hits the right row even though its
      // index could differ by the time the pick arrives.
      row.itemId = id;
      row.sure = true;
    }));
  }

  /** First real word of the raw line - a starting point for the picker search. */
  private static String guessQuery(String raw) {
    // Replaces every character that is not a letter or a space, then trims and collapses spaces.
    // For example, "Oak Planks: 3x64" becomes "Oak Planks x", and the result is "Oak". A line with
    // no letters gives an empty query.
    String words = raw.replaceAll("[^\\p{L} ]", " ").strip().replaceAll("\\s+", " ");
    int space = words.indexOf(' ');
    return space > 0 ? words.substring(0, space) : words;
  }

  private void removeSelected() {
    if (selected >= 0) {
      rows.remove(selected);
      // Removing the last row selects the new last row. Removing the only row gives -1, which
      // disables the editing widgets.
      selected = Math.min(selected, rows.size() - 1);
      syncSelection();
    }
  }

  private void onCountTyped(String text) {
    if (settingCount || selected < 0) {
      return;
    }
    Row row = rows.get(selected);
    // The count is parsed against the row's stack size, or 64 when the row has no item.
    int stack = row.itemId == null ? 64 : ItemIndex.stackSize(row.itemId);
    OptionalLong value = StackMath.parse(text, stack);
    // Unparseable, zero or negative input leaves the stored count as it was. Clearing the box
    // therefore keeps the old count.
    if (value.isPresent() && value.getAsLong() > 0) {
      row.count = value.getAsLong();
    }
  }

  /**
   * Enables the editing widgets only for a valid selection, and fills the count box from that row,
   * empty for unknown. settingCount is raised around setValue, so `onCountTyped` ignores the
   * responder call this triggers.
   */
  private void syncSelection() {
    boolean has = selected >= 0 && selected < rows.size();
    changeButton.active = has;
    removeButton.active = has;
    countBox.active = has;
    countBox.setEditable(has);
    settingCount = true;
    countBox.setValue(has && rows.get(selected).count != ParsedLine.NO_COUNT
        ? Long.toString(rows.get(selected).count) : "");
    settingCount = false;
  }

  /** Build the accepted entries (matched rows only; duplicates of one id are summed). */
  private void accept(boolean intoActive) {
    // Keeps ids in first-seen order, so the entries follow the order of the rows.
    Map<String, Long> totals = new LinkedHashMap<>();
    for (Row row : rows) {
      if (row.itemId != null) {
        // An unknown count contributes 1. For example, rows for the same id with 64 and "?" merge
        // into 65.
        totals.merge(row.itemId, row.count == ParsedLine.NO_COUNT ? 1L : row.count, Long::sum);
      }
    }
    List<Entry> entries = new ArrayList<>();
    totals.forEach((id, n) -> entries.add(new Entry(id, n, false)));

    // With no active project, even the merge button falls through to creating a new one.
    Project target = intoActive ? ProjectStore.active().orElse(null) : null;
    if (target == null) {
      String name = nameBox.getValue().isBlank()
          ? Component.translatable("materialchecklist.screen.default_name").getString() : nameBox.getValue();
      target = ProjectStore.create(name);
    }
    ProjectStore.save(target.merged(entries));
    // The saved project becomes active, so the checklist opened next shows it.
    ProjectStore.setActive(target.id());
    minecraft.gui.setScreen(
        new ChecklistScreen(importScreen.parentScreen() instanceof ChecklistScreen checklist
            ? checklist.parentScreen() : null));
  }

  /**
   * Returns "" for a width of 0 or less. Text that fits is returned as it is. Longer text is cut
   * so that, with "..." added, it stays within maxWidth.
   */
  private String trim(String text, int maxWidth) {
    if (maxWidth <= 0) {
      return "";
    }
    if (font.width(text) <= maxWidth) {
      return text;
    }
    return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
  }

  /**
   * Half-open rectangle test, so adjacent rows never both match the same point.
   */
  private static boolean inside(int mx, int my, int x, int y, int w, int h) {
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }
}
