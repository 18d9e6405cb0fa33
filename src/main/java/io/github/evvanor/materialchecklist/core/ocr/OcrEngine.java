package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.TessBaseAPI;

import static org.bytedeco.tesseract.global.tesseract.PSM_SINGLE_BLOCK;
import static org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE;
import static org.bytedeco.tesseract.global.tesseract.RIL_WORD;

/**
 * An offline Tesseract wrapper that returns recognized text one line per text row.
 *
 * <p>Words on a row are joined by a space, or by a tab where the horizontal gap is wide enough to
 * count as a column break (see {@link #assemble}). Number tokens can optionally be re-read through
 * {@link BitmapDigitReader} via {@link #recognize(BufferedImage, GlyphSet)}.
 */
public final class OcrEngine implements AutoCloseable {

  /**
   * Owned by this engine. recognize and close both synchronize on the engine, so calls never
   * interleave on this native handle.
   */
  private final TessBaseAPI api;

  private OcrEngine(TessBaseAPI api) {
    this.api = api;
  }

  /** Loads the bundled English model. The model must already be installed in {@code tessdataDir}. */
  public static OcrEngine open(Path tessdataDir) throws IOException {
    TessBaseAPI api = new TessBaseAPI();
    // Init returns non-zero on failure. The handle is closed before throwing, so a failed open
    // leaves no native object behind.
    if (api.Init(tessdataDir.toAbsolutePath().toString(), Tessdata.LANGUAGE) != 0) {
      api.close();
      throw new IOException("Tesseract could not load its model from " + tessdataDir);
    }
    // Assume one uniformly-formatted block of text.
    api.SetPageSegMode(PSM_SINGLE_BLOCK);
    // The whitelist limits output to ALLOWED, so the parsers downstream only ever see these
    // glyphs.
    api.SetVariable("tessedit_char_whitelist", ALLOWED);
    return new OcrEngine(api);
  }

  /** Reads {@code image} and returns its text: one line per row, a wide inter-column gap as a tab. */
  public String recognize(BufferedImage image) {
    return recognize(image, null);
  }

  /**
   * Reads {@code image} and, when {@code numberGlyphs} is non-null, re-reads number tokens through
   * the bitmap digit matcher. When {@code numberGlyphs} is null the engine's plain text is returned.
   * Returns an empty string when recognition fails.
   */
  public synchronized String recognize(BufferedImage image, GlyphSet numberGlyphs) {
    ImagePrep.Gray gray = ImagePrep.prepare(image);
    // One byte per pixel, and bytes per row equal to the width: the prepared image must be tightly
    // packed 8-bit gray with no row padding.
    api.SetImage(gray.pixels(), gray.width(), gray.height(), 1, gray.width());
    try {
      // A null monitor means no progress callback and no timeout. A non-zero result means
      // recognition failed.
      if (api.Recognize(null) != 0) {
        return "";
      }
      return assemble(image, gray.scale(), numberGlyphs);
    } finally {
      // Clear drops the image and results after every call, including the early empty return, so
      // the next call starts fresh.
      api.Clear();
    }
  }

  /** A recognized word and its bounding box, in source-image pixels. */
  private record Word(String text, Rectangle box, boolean lineStart) {}

  /** Joins words into text: newline at a line start, a tab at a wide gap, a space otherwise. */
  private String assemble(BufferedImage image, int scale, GlyphSet numberGlyphs) {
    // Boxes come back divided by the prep scale so they line up with the source image that the
    // digit reader crops from.
    List<Word> words = words(scale);
    if (numberGlyphs != null) {
      words = rereadNumbers(image, words, numberGlyphs);
    }
    StringBuilder out = new StringBuilder();
    Word previous = null;
    for (Word word : words) {
      if (word.lineStart()) {
        if (!out.isEmpty()) {
          out.append('\n');
        }
      } else if (previous != null) {
        // The gap threshold scales with the word's own height. For a 20 px tall word, a gap over
        // 30 px becomes a tab. A first word that is not at a line start has no previous word and
        // gets no separator.
        boolean column = word.box().x - right(previous) > COLUMN_GAP * word.box().height;
        out.append(column ? '\t' : ' ');
      }
      out.append(word.text());
      previous = word;
    }
    return out.toString();
  }

  /** Walks Tesseract's word iterator, collecting word text and boxes (mapped back to source px). */
  private List<Word> words(int scale) {
    List<Word> out = new ArrayList<>();
    // With no result the iterator is null, and the empty list assembles to an empty string.
    ResultIterator words = api.GetIterator();
    if (words == null) {
      return out;
    }
    int[] left = new int[1];
    int[] top = new int[1];
    int[] right = new int[1];
    int[] bottom = new int[1];
    try {
      // Collect every word regardless of its confidence.
      do {
        // The text lives in native memory, so it is copied into a Java string and the pointer is
        // freed at once.
        BytePointer pointer = words.GetUTF8Text(RIL_WORD);
        if (pointer != null) {
          String text = pointer.getString(StandardCharsets.UTF_8);
          pointer.deallocate();
          // A word without a bounding box is dropped, text included.
          if (words.BoundingBox(RIL_WORD, left, top, right, bottom)) {
            // Integer division truncates. Math.max keeps every box at least 1 px, e.g. at scale 3
            // a 2 px wide box would otherwise become 0 wide.
            Rectangle box =
                new Rectangle(
                    left[0] / scale,
                    top[0] / scale,
                    Math.max(1, (right[0] - left[0]) / scale),
                    Math.max(1, (bottom[0] - top[0]) / scale));
            // This is asked before Next advances, so the line-start flag belongs to this word.
            out.add(new Word(text, box, words.IsAtBeginningOf(RIL_TEXTLINE)));
          }
        }
      } while (words.Next(RIL_WORD));
    } finally {
      // Frees the native iterator even if reading a word throws.
      words.close();
    }
    return out;
  }

  /**
   * A number starts with a digit and continues with digits, commas or dots: "1,024" and "3.5"
   * match, ",5" does not.
   */
  private static final Pattern NUMBER = Pattern.compile("[0-9][0-9,.]*");
  private static final Pattern HAS_DIGIT = Pattern.compile("[0-9]");

  /**
   * Re-reads number tokens in three passes. First, every word is offered to the bitmap matcher,
   * telling it whether the engine's text already holds a digit. Second, {@link NumberColumns} flags
   * suspect boxes, which are re-read as digits. Finally, adjacent number tokens separated by only a
   * narrow gap are joined into one number, read again over their combined box.
   */
  private static List<Word> rereadNumbers(BufferedImage image, List<Word> words, GlyphSet glyphs) {
    // Pass 1. A null read keeps the engine's word unchanged.
    List<Word> read = new ArrayList<>(words.size());
    for (Word word : words) {
      String digits =
          BitmapDigitReader.read(
              image, word.box(), glyphs, HAS_DIGIT.matcher(word.text()).find());
      read.add(digits == null ? word : new Word(digits, word.box(), word.lineStart()));
    }

    boolean[] numeric = new boolean[read.size()];
    List<Rectangle> boxes = new ArrayList<>(read.size());
    for (int i = 0; i < read.size(); i++) {
      numeric[i] = NUMBER.matcher(read.get(i).text()).matches();
      boxes.add(read.get(i).box());
    }
    // suspects takes one flag per box, in the same order as read.
    boolean[] suspects = NumberColumns.suspects(boxes, numeric);
    for (int i = 0; i < read.size(); i++) {
      if (suspects[i]) {
        Word word = read.get(i);
        String digits = BitmapDigitReader.read(image, word.box(), glyphs, true);
        if (digits != null) {
          read.set(i, new Word(digits, word.box(), word.lineStart()));
        }
      }
    }

    // Pass 3: join adjacent number tokens that sit close enough to be one number.
    List<Word> merged = new ArrayList<>(read.size());
    // Only the last emitted word is a merge partner, so a run such as "1", "0", "24" collapses
    // left to right, re-reading the growing union box at each step.
    for (Word word : read) {
      Word last = merged.isEmpty() ? null : merged.getLast();
      // A word at a line start never joins the previous line's number. For 20 px tall tokens, only
      // a gap under 7 px joins them.
      if (last != null
          && !word.lineStart()
          && NUMBER.matcher(last.text()).matches()
          && NUMBER.matcher(word.text()).matches()
          && word.box().x - right(last)
              < SAME_NUMBER_GAP * Math.max(last.box().height, word.box().height)) {
        Rectangle union = last.box().union(word.box());
        String digits = BitmapDigitReader.read(image, union, glyphs, true);
        // Prefer the bitmap read of the combined box; fall back to the concatenated text.
        merged.set(
            merged.size() - 1,
            new Word(
                digits != null ? digits : last.text() + word.text(), union, last.lineStart()));
      } else {
        merged.add(word);
      }
    }
    return merged;
  }

  private static int right(Word w) {
    return w.box().x + w.box().width;
  }

  @Override
  public synchronized void close() {
    // End releases the model and close frees the handle. The engine cannot be used afterwards.
    api.End();
    api.close();
  }

  // ---- Tesseract constants ------------------------------------------------

  /** Characters a material name or a count may contain; passed to Tesseract as its whitelist. */
  static final String ALLOWED =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,:;+-=x()[]|/'&#_";

  /** A horizontal gap wider than this many line-heights is read as a column break (a tab). */
  private static final double COLUMN_GAP = 1.5;

  /**
   * A horizontal gap below this many line-heights joins two number tokens into one. Kept small so
   * numbers in adjacent columns do not merge.
   */
  private static final double SAME_NUMBER_GAP = 0.35;
}
