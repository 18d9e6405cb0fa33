/*
 * Collects a material list as text and hands it on for review. The text can be typed into the box,
 * read from a file dropped onto the screen, or read from the newest screenshot by OCR. Non-image
 * files are read as UTF-8, and content that looks like CSV is first converted to rows by
 * LitematicaImport. Images are read asynchronously, and the result comes back on the client
 * thread. Every source ends in `review`, which parses the text and opens a ReviewScreen with this
 * screen as its parent, so going back keeps the text. The `text` and `busy` fields outlive
 * `rebuildWidgets`, because `init` rebuilds the widgets from them.
 */
package io.github.evvanor.materialchecklist.client.ui;

import com.mojang.blaze3d.Blaze3D;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.client.ItemIndex;
import io.github.evvanor.materialchecklist.client.ocr.GameFont;
import io.github.evvanor.materialchecklist.client.ocr.OcrService;
import io.github.evvanor.materialchecklist.client.ocr.ScreenshotFinder;
import io.github.evvanor.materialchecklist.core.parse.ListParser;
import io.github.evvanor.materialchecklist.core.parse.LitematicaImport;
import io.github.evvanor.materialchecklist.core.parse.ParsedLine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Paste list text, import from a file dragged onto this screen, or read the newest screenshot.
 * Parsed lines are handed to the review screen.
 */
public final class ImportScreen extends Screen {
  private static final int MARGIN = 8;
  private static final int BTN_H = 20;
  private static final int TEXT = 0xFFFFFFFF;
  private static final int FAINT = 0xFFA0A0A0;
  private static final int WARNING = 0xFFFF7A6B;
  /**
   * Non-image files larger than this are rejected with the too_big status before any content is
   * read.
   */
  private static final long MAX_TEXT_BYTES = 1_000_000L;

  private final Screen parent;
  private MultiLineEditBox textBox;
  /**
   * Mirrors the edit box. `init` copies it back into a fresh box, so typed or imported text
   * survives a widget rebuild.
   */
  private String text = "";
  private Component status = Component.empty();
  private boolean statusIsError;
  /**
   * True while OCR runs. It is only read in `init`, so a change takes effect on screen only after
   * `rebuildWidgets`.
   */
  private boolean busy;

  public ImportScreen(Screen parent) {
    this(parent, "");
  }

  public ImportScreen(Screen parent, String initialText) {
    super(Component.translatable("materialchecklist.import.title"));
    this.parent = parent;
    this.text = initialText;
  }

  @Override
  protected void init() {
    int w = Math.min(420, width - MARGIN * 2);
    int x = (width - w) / 2;
    int boxTop = 40;
    // Height left after the 40px top, three button rows of BTN_H + MARGIN/2 = 24px each, and 22px
    // for the status line, with a floor of 60. For example, a height of 240 gives 240 - 40 - 72 -
    // 22 = 106.
    int boxH = Math.max(60, height - boxTop - 3 * (BTN_H + MARGIN / 2) - 22);

    textBox =
        MultiLineEditBox.builder()
            .setX(x)
            .setY(boxTop)
            .setPlaceholder(Component.translatable("materialchecklist.import.placeholder"))
            .build(
                font, w, boxH, Component.translatable("materialchecklist.import.title"));
    textBox.setCharacterLimit(200_000);
    textBox.setValue(text);
    textBox.setValueListener(v -> this.text = v);
    addRenderableWidget(textBox);
    setInitialFocus(textBox);

    // The extra 10px below the box leaves room for the status line drawn at boxBottom + 5.
    int y = boxTop + boxH + MARGIN + 10;
    // Two buttons share one row with a MARGIN/2 gap. With w = 420, half is 208, and the second
    // button starts at x + 212 and is 208 wide.
    int half = (w - MARGIN / 2) / 2;
    Button read =
        Button.builder(
                Component.translatable("materialchecklist.import.read_text"),
                b -> review(text))
            .bounds(x, y, w, BTN_H)
            .build();
    // The read and screenshot buttons stay inactive during OCR, so a second read cannot start
    // before the first one finishes.
    read.active = !busy;
    addRenderableWidget(read);
    y += BTN_H + MARGIN / 2;
    Button latest =
        Button.builder(
                Component.translatable("materialchecklist.import.latest_screenshot"),
                b -> readLatestScreenshot())
            .bounds(x, y, half, BTN_H)
            .build();
    latest.active = !busy;
    addRenderableWidget(latest);
    addRenderableWidget(
        Button.builder(
                Component.translatable("materialchecklist.import.open_folder"),
                b -> openInbox())
            .bounds(x + half + MARGIN / 2, y, w - half - MARGIN / 2, BTN_H)
            .build());
    y += BTN_H + MARGIN / 2;
    addRenderableWidget(
        Button.builder(Component.translatable("gui.back"), b -> onClose())
            .bounds(x, y, w, BTN_H)
            .build());
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(g, mouseX, mouseY, partialTick);
    g.centeredText(font, getTitle(), width / 2, 10, TEXT);
    g.centeredText(font,
        Component.translatable("materialchecklist.import.hint"), width / 2, 24, FAINT);
    int boxBottom = textBox.getY() + textBox.getHeight();
    g.centeredText(font, status, width / 2, boxBottom + 5,
        statusIsError ? WARNING : FAINT);
  }

  @Override
  public void onFilesDrop(List<Path> paths) {
    if (!paths.isEmpty()) {
      // Only the first dropped path is imported, and the rest are ignored.
      readFile(paths.getFirst());
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }

  Screen parentScreen() {
    return parent;
  }

  private void readLatestScreenshot() {
    Optional<Path> newest = ScreenshotFinder.newest();
    if (newest.isEmpty()) {
      setStatus(Component.translatable("materialchecklist.import.no_screenshot"), true);
      return;
    }
    readFile(newest.get());
  }

  /**
   * Sends images to OCR by file name. Other files are size-checked, read as UTF-8, converted when
   * they look like CSV, shown in the box and then reviewed. Any IOException is reported as
   * unreadable, including undecodable UTF-8, since MalformedInputException is one.
   */
  private void readFile(Path file) {
    String name = file.getFileName().toString();
    if (ScreenshotFinder.isImage(name)) {
      readImage(file);
      return;
    }
    try {
      if (Files.size(file) > MAX_TEXT_BYTES) {
        setStatus(Component.translatable("materialchecklist.import.too_big", name), true);
        return;
      }
      String content = Files.readString(file, StandardCharsets.UTF_8);
      text = LitematicaImport.looksLikeCsv(content) ? LitematicaImport.toRows(content) : content;
      textBox.setValue(text);
      review(text);
    } catch (IOException e) {
      setStatus(Component.translatable("materialchecklist.import.unreadable", name), true);
    }
  }

  private void readImage(Path file) {
    // Sets busy and rebuilds before starting, so the buttons are disabled while the read is in
    // flight.
    busy = true;
    setStatus(Component.translatable("materialchecklist.import.reading",
            file.getFileName().toString()), false);
    rebuildWidgets();
    OcrService.read(file, GameFont.numbers(minecraft))
        .whenComplete((result, error) ->
            minecraft.execute(() -> {
              busy = false;
              if (error != null) {
                MaterialChecklistMod.LOGGER.warn("Screenshot import failed for {}", file, error);
                setStatus(Component.translatable("materialchecklist.import.ocr_failed",
                        OcrService.describe(error)), true);
                // Rebuilding re-enables the buttons now that busy is false.
                rebuildWidgets();
                return;
              }
              // The result is kept even when the user has left, so returning here shows the
              // recognised text. The review only opens if this screen is still on display, so it
              // does not replace a screen the user moved to.
              text = result;
              if (minecraft.gui.screen() == this) {
                // The rebuild puts the new text into the box and re-enables the buttons before the
                // review screen opens.
                rebuildWidgets();
                review(result);
              }
            }));
  }

  private void review(String content) {
    // Empty parse output keeps the user here with a status message. Otherwise the review screen
    // opens with this screen as its parent.
    List<ParsedLine> lines = new ListParser(ItemIndex.matcher()).parse(content);
    if (lines.isEmpty()) {
      setStatus(Component.translatable("materialchecklist.import.nothing_found"), true);
      return;
    }
    minecraft.gui.setScreen(new ReviewScreen(this, lines));
  }

  private void openInbox() {
    Path inbox = ScreenshotFinder.inbox();
    try {
      // The folder is created first, so opening it works even before anything has been saved
      // there.
      Files.createDirectories(inbox);
      Blaze3D.openPath(inbox);
    } catch (IOException e) {
      setStatus(Component.translatable("materialchecklist.import.unreadable", inbox.toString()), true);
    }
  }

  /**
   * Only stores the message. It is drawn every frame from these fields, so no rebuild is needed.
   */
  private void setStatus(Component message, boolean error) {
    this.status = message;
    this.statusIsError = error;
  }
}
