/*
 * Shows a popup grid, nine items wide, of every item in ItemIndex, filtered by a search box. The
 * filter is recomputed lazily during rendering, and only when the normalised search text differs
 * from the last one applied. Clicking a filled slot passes that item's id string to the callback
 * and then shows the parent screen again. The mouse wheel scrolls one whole row at a time, and
 * `scrollRow`, `visibleRows` and the grid origin are shared by drawing, hit-testing and scrolling.
 */
package io.github.evvanor.materialchecklist.client.ui;

import io.github.evvanor.materialchecklist.client.ItemIndex;
import io.github.evvanor.materialchecklist.core.search.ItemFilter;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * "Change item" popup: a searchable grid over all indexed items. Picking a cell reports the
 * chosen id to the supplied callback and returns to the parent screen.
 */
public final class ItemPickerScreen extends Screen {
  private static final int SLOT = 18;

  private static final int COLS = 9;
  private static final int GRID_W = COLS * SLOT;
  private static final int ROW_H = 20;
  private static final int TITLE_Y = 10;
  private static final int SLOT_BG = 0x30000000;
  private static final int SLOT_HOVER = 0x80FFFFFF;
  private static final int TEXT = 0xFFFFFFFF;

  private final Screen parent;
  private final Consumer<String> onPick;

  private EditBox searchBox;
  /**
   * Starts empty and is filled on the first frame, because `init` nulls `appliedQuery`.
   */
  private List<ItemIndex.Indexed> filtered = List.of();
  /**
   * The normalised query that `filtered` was built from; null forces a refilter.
   */
  private String appliedQuery;
  /**
   * Raw search text, kept in a field so a widget rebuild restores it into the new search box.
   */
  private String query;
  /**
   * Index of the first visible grid row. It is reset to 0 on each refilter and clamped when
   * scrolling.
   */
  private int scrollRow;
  private int gridX;
  private int gridY;
  private int visibleRows;

  public ItemPickerScreen(Screen parent, String initialQuery, Consumer<String> onPick) {
    super(Component.translatable("materialchecklist.picker.title"));
    this.parent = parent;
    this.onPick = onPick;
    // A null starting query is treated as an empty search, which shows every item.
    this.query = initialQuery == null ? "" : initialQuery;
  }

  @Override
  protected void init() {
    int x = (width - GRID_W) / 2;
    int y = ROW_H + 4;
    searchBox = new EditBox(font, x, y, GRID_W, ROW_H,
        Component.translatable("materialchecklist.picker.search_hint"));
    searchBox.setMaxLength(64);
    searchBox.setHint(Component.translatable("materialchecklist.picker.search_hint"));
    searchBox.setValue(query);
    searchBox.setResponder(value -> query = value);
    addRenderableWidget(searchBox);
    setInitialFocus(searchBox);

    y += ROW_H + 6;
    gridX = x;
    gridY = y;
    // Space left below the grid origin, minus ROW_H + 12 for the cancel button, in 18px slots,
    // with at least one row. For example, a height of 240 gives gridY = 50 and (240 - 50 - 32) /
    // 18 = 8 rows.
    visibleRows = Math.max(1, (height - gridY - (ROW_H + 12)) / SLOT);

    addRenderableWidget(
        Button.builder(Component.translatable("gui.cancel"), b -> onClose())
            .bounds(x, height - ROW_H - 6, GRID_W, ROW_H)
            .build());

    // Forces `applyQuery` to rebuild the list on the next frame after every `init`.
    appliedQuery = null;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    // Runs before anything is drawn, so the grid, hover and tooltip all use the current search
    // text.
    applyQuery();
    super.extractRenderState(g, mouseX, mouseY, partialTick);
    g.centeredText(font, getTitle(), width / 2, TITLE_Y, TEXT);

    int hovered = slotIndexAt(mouseX, mouseY);
    for (int row = 0; row < visibleRows; row++) {
      for (int col = 0; col < COLS; col++) {
        // Row-major index offset by the scroll. For example, scrollRow 2, row 1 and col 3 give 3 *
        // 9 + 3 = 30.
        int index = (scrollRow + row) * COLS + col;
        if (index >= filtered.size()) {
          // This only leaves the current row, but every later row breaks at once, since its
          // indices are even larger.
          break;
        }
        int slotX = gridX + col * SLOT;
        int slotY = gridY + row * SLOT;
        g.fill(slotX, slotY, slotX + SLOT, slotY + SLOT,
            index == hovered ? SLOT_HOVER : SLOT_BG);
        // The item icon is inset by 1px inside its 18px slot.
        g.item(filtered.get(index).stack(), slotX + 1, slotY + 1);
      }
    }

    if (filtered.isEmpty()) {
      g.centeredText(font,
          Component.translatable("materialchecklist.picker.no_matches", searchBox.getValue()),
          width / 2, gridY + 4, TEXT);
    }
    if (hovered >= 0) {
      // Safe to index, because `slotIndexAt` only returns indices inside `filtered`.
      g.setTooltipForNextFrame(font, filtered.get(hovered).stack(), mouseX, mouseY);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // The search box and cancel button get the click first. Only unclaimed clicks are tested
    // against the grid.
    if (super.mouseClicked(event, doubleClick)) {
      return true;
    }
    int index = slotIndexAt((int) event.x(), (int) event.y());
    if (index >= 0) {
      String id = filtered.get(index).id().toString();
      // The callback runs before the parent is shown again, so the parent rebuilds with the
      // updated choice.
      onPick.accept(id);
      minecraft.gui.setScreen(parent);
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
    // Ceiling division. For example, 20 items make 3 rows, and with 8 visible rows maxScroll is 0.
    int totalRows = (filtered.size() + COLS - 1) / COLS;
    int maxScroll = Math.max(0, totalRows - visibleRows);
    // Uses only the sign of deltaY, so each wheel step moves exactly one row. Scrolling up
    // (positive delta) moves toward row 0.
    scrollRow = Math.clamp(scrollRow - (int) Math.signum(deltaY), 0, maxScroll);
    return true;
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }

  /** Re-filter only when the query actually changed (cheap no-op on other frames). */
  private void applyQuery() {
    String normalized = ItemFilter.normalize(searchBox.getValue());
    // Edits that normalise to the same string leave the current list and scroll position
    // untouched.
    if (normalized.equals(appliedQuery)) {
      return;
    }
    appliedQuery = normalized;
    List<ItemIndex.Indexed> all = ItemIndex.all();
    // An empty query reuses the full index list as it is, with no filtering pass.
    filtered = normalized.isEmpty() ? all : all.stream()
        .filter(i -> ItemFilter.matches(i.entry(), normalized))
        .toList();
    // Back to the top, so the scroll cannot point past the end of a shorter result list.
    scrollRow = 0;
  }

  /** Grid slot under the given screen point, or -1 when outside the grid. */
  private int slotIndexAt(int mouseX, int mouseY) {
    if (mouseX < gridX || mouseX >= gridX + GRID_W
        || mouseY < gridY || mouseY >= gridY + visibleRows * SLOT) {
      return -1;
    }
    // For example, with the grid at (100, 50), scrollRow 0 and the mouse at (140, 75), the row is
    // 25/18 = 1 and the column is 40/18 = 2, giving index 1 * 9 + 2 = 11.
    int index = (scrollRow + (mouseY - gridY) / SLOT) * COLS + (mouseX - gridX) / SLOT;
    // Empty cells after the last item in a partial row count as outside the grid.
    return index < filtered.size() ? index : -1;
  }
}
