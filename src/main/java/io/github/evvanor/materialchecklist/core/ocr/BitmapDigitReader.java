package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads text drawn in a bitmap font from a capture by matching each character cell
 * against a {@link GlyphSet}.
 *
 * <p>The crop around the box is thresholded into an ink mask, split into runs of inked
 * columns, and each run is cut into glyph-sized pieces that are matched cell by cell
 * against the glyph stroke matrices. A second comparison tolerates the font's drop
 * shadow, one font pixel down and to the right of every stroke.
 */
public final class BitmapDigitReader {

  /** Largest glyph match distance a strict read accepts. */
  static final double MAX_DISTANCE = 0.14;

  /** Largest glyph match distance a lenient read accepts. */
  static final double LENIENT_DISTANCE = 0.22;

  /** Portion of a cell that must read as ink to match a glyph's 1. */
  private static final double CELL_INK = 0.4;

  /** Minimum bg/fg spread to trust the thresholds; below this the cell is blank. */
  private static final int MIN_CONTRAST = 50;

  /**
   * Glyph body height in font pixels without the shadow row; read tries it against GlyphSet.ROWS.
   */
  private static final int DIGIT_ROWS = 7;

  private BitmapDigitReader() {}

  /**
   * Reads the text in {@code box} of {@code pre}. Returns {@code null} when there are
   * no glyphs, the box is empty, or nothing reads as text.
   */
  public static String read(BufferedImage pre, Rectangle box, GlyphSet glyphs) {
    return read(pre, box, glyphs, false);
  }

  /**
   * As {@link #read(BufferedImage, Rectangle, GlyphSet)}; {@code lenient} accepts glyph
   * matches up to {@link #LENIENT_DISTANCE} instead of {@link #MAX_DISTANCE}.
   */
  public static String read(BufferedImage pre, Rectangle box, GlyphSet glyphs, boolean lenient) {
    double maxDistance = lenient ? LENIENT_DISTANCE : MAX_DISTANCE;
    if (glyphs.isEmpty() || box.width <= 0 || box.height <= 0) return null;

    // Widen the crop in proportion to the box so ink touching its edges is kept.
    int margin = Math.round(box.height * 0.30F);
    // A 20 px tall box gets 6 px of margin on each side and 2 px above and below.
    int vMargin = Math.round(box.height * 0.12F);
    Rectangle src =
        new Rectangle(box.x - margin, box.y - vMargin, box.width + 2 * margin, box.height + 2 * vMargin)
            .intersection(new Rectangle(0, 0, pre.getWidth(), pre.getHeight()));
    // The crop is clipped to the image, so a box wholly outside it leaves nothing to read.
    if (src.isEmpty()) return null;

    boolean[][] mask = inkMask(pre, src);
    // A null mask means the crop lacks contrast.
    if (mask == null) return null;

    // These are box edges in crop coordinates. relX is negative when the box starts left of the
    // image.
    int relX = box.x - src.x;
    int relRight = relX + box.width;

    // Runs of inked columns across the whole crop; only those overlapping the box are kept.
    List<int[]> runs = new ArrayList<>();
    int w = src.width;
    int h = src.height;
    int runStart = -1;
    // Going one step past w closes a run that reaches the right edge of the crop.
    for (int x = 0; x <= w; x++) {
      boolean has = x < w && columnHasInk(mask, x, 0, h);
      if (has && runStart < 0) {
        runStart = x;
      } else if (!has && runStart >= 0) {
        // Runs are half-open [start, end) and are kept when they overlap the box columns [relX,
        // relRight).
        if (x > relX && runStart < relRight) runs.add(new int[] {runStart, x});
        runStart = -1;
      }
    }
    if (runs.isEmpty()) return null;

    // Vertical extent of the ink inside the kept runs.
    int top = -1;
    int bottom = -1;
    // Only rows inside kept runs count, so margin ink outside the runs cannot stretch the height.
    for (int y = 0; y < h; y++) {
      for (int[] run : runs) {
        if (!rowHasInk(mask, y, run[0], run[1])) continue;
        if (top < 0) top = y;
        bottom = y;
        break;
      }
    }
    int height = bottom - top + 1;
    // Fewer than 5 inked rows are too short to split into font rows.
    if (top < 0 || height < 5) return null;

    // The ink may span the glyph body alone or the body plus its shadow row: try both
    // font pixel sizes and keep the closer reading.
    Read best = null;
    // For 21 inked rows, s is 3.0 with 7 rows and 2.625 with 8 rows.
    for (int rows : new int[] {DIGIT_ROWS, GlyphSet.ROWS}) {
      Read read = readRuns(mask, runs, top, (double) height / rows, glyphs, maxDistance);
      // The lower mean distance wins. A tie keeps the 7-row reading.
      if (read != null && (best == null || read.distance < best.distance)) best = read;
    }
    return best == null ? null : best.text;
  }

  /** A left-to-right reading and the mean match distance of its glyphs. */
  private record Read(String text, double distance) {}

  /**
   * Reads every run with font pixel size {@code s}. A gap wider than 2.5 font pixels
   * becomes a space; a run at least three font pixels wide is cut into pieces at a
   * six-pixel advance. Returns {@code null} if any piece matches no glyph.
   */
  private static Read readRuns(boolean[][] mask, List<int[]> runs, int top, double s, GlyphSet glyphs,
      double maxDistance) {
    StringBuilder text = new StringBuilder();
    double total = 0.0;
    int count = 0;
    int previousEnd = -1;
    for (int[] run : runs) {
      // The gap runs from the previous run's end to this run's start.
      if (previousEnd >= 0 && run[0] - previousEnd > 2.5 * s) text.append(' ');
      previousEnd = run[1];
      double width = run[1] - run[0];
      // Glyphs advance six font pixels, and the last glyph has no trailing gap, hence + s. For
      // example, s = 2 and width 22 give 24 / 12 = 2 pieces.
      int pieces = width < 3.0 * s ? 1 : Math.max(1, (int) Math.round((width + s) / (6.0 * s)));
      double pitch = (width + s) / pieces;
      // In that example pitch is 12 and each piece is 10 wide, the pitch less a one-font-pixel
      // gap.
      double pieceWidth = pieces == 1 ? width : pitch - s;
      for (int i = 0; i < pieces; i++) {
        double x0 = run[0] + i * pitch;
        Match match = classify(mask, x0, pieceWidth, top, s, glyphs, maxDistance);
        // One unreadable piece rejects the whole reading at this pixel size.
        if (match == null) return null;
        text.append(match.character);
        total += match.distance;
        count++;
      }
    }
    // Averaging lets readings with different glyph counts compete.
    return count == 0 ? null : new Read(text.toString(), total / count);
  }

  /** Closest glyph character and its match distance. */
  private record Match(char character, double distance) {}

  /**
   * Best glyph for the piece starting at {@code x0}, or {@code null} if none is within
   * {@code maxDistance}. Only glyphs within one font pixel of the piece's width are tried.
   */
  private static Match classify(boolean[][] mask, double x0, double pieceWidth, int top, double s,
      GlyphSet glyphs, double maxDistance) {
    double fontWidth = pieceWidth / s;
    Match best = null;
    for (GlyphSet.Glyph glyph : glyphs.glyphs()) {
      // Glyphs more than one font pixel narrower or wider than the piece are never tried.
      if (Math.abs(glyph.width() - fontWidth) > 1.0) continue;
      int mismatches = 0;
      // Stretch the glyph over the piece's measured width.
      double cellW = pieceWidth / glyph.width();
      for (int r = 0; r < GlyphSet.ROWS; r++) {
        for (int c = 0; c < glyph.width(); c++) {
          boolean seen =
              fraction(mask, x0 + c * cellW, x0 + (c + 1) * cellW, top + r * s, top + (r + 1) * s) >= CELL_INK;
          if (seen != glyph.ink()[r][c]) mismatches++;
        }
      }
      // For example, a 5-wide glyph has 40 cells. 4 mismatches against a measured width of 5.5
      // give 0.1 + 0.02 = 0.12.
      double distance =
          (double) mismatches / (glyph.width() * GlyphSet.ROWS) + 0.04 * Math.abs(glyph.width() - fontWidth);
      // The lower of the stretched and the shadow-aware comparison is used.
      distance = Math.min(distance, shadowedDistance(mask, glyph, x0, fontWidth, top, s));
      // The penalty is added after taking the minimum, so it applies to both comparisons.
      distance += glyph.penalty();
      if (best == null || distance < best.distance) best = new Match(glyph.character(), distance);
    }
    // A distance exactly equal to maxDistance is accepted.
    return best != null && !(best.distance > maxDistance) ? best : null;
  }

  /**
   * Distance at the native font pitch with one extra column for the drop shadow. Cells
   * covered only by the shadow (one pixel down and right of a stroke) are not compared.
   */
  private static double shadowedDistance(boolean[][] mask, GlyphSet.Glyph glyph, double x0, double fontWidth,
      int top, double s) {
    // The extra column holds the shadow of the rightmost stroke column.
    int cols = glyph.width() + 1;
    int mismatches = 0;
    int counted = 0;
    for (int r = 0; r < GlyphSet.ROWS; r++) {
      for (int c = 0; c < cols; c++) {
        boolean want = c < glyph.width() && glyph.ink()[r][c];
        // The r > 0 and c > 0 checks keep the up-left lookup in bounds. c - 1 is at most width -
        // 1.
        boolean shadowOnly = !want && r > 0 && c > 0 && glyph.ink()[r - 1][c - 1];
        if (shadowOnly) continue;
        // Cells here use the native pitch s rather than the stretched cellW.
        boolean seen = fraction(mask, x0 + c * s, x0 + (c + 1) * s, top + r * s, top + (r + 1) * s) >= CELL_INK;
        counted++;
        if (seen != want) mismatches++;
      }
    }
    // The width term compares the measured width against the glyph plus its shadow column.
    return counted == 0 ? 1.0 : (double) mismatches / counted + 0.04 * Math.abs(cols - fontWidth);
  }

  /** Area-weighted share of inked pixels in the rectangle {@code [x1,x2) x [y1,y2)}. */
  private static double fraction(boolean[][] mask, double x1, double x2, double y1, double y2) {
    int h = mask.length;
    int w = mask[0].length;
    int xa = Math.max(0, (int) Math.floor(x1));
    // The rectangle is at least one pixel wide before it is clipped to the mask.
    int xb = Math.min(w, Math.max(xa + 1, (int) Math.ceil(x2)));
    int ya = Math.max(0, (int) Math.floor(y1));
    int yb = Math.min(h, Math.max(ya + 1, (int) Math.ceil(y2)));
    double inked = 0.0;
    double area = 0.0;
    for (int y = ya; y < yb; y++) {
      // Pixels only partly covered contribute by their overlap area.
      double wy = Math.min(y + 1, y2) - Math.max(y, y1);
      if (wy <= 0.0) continue;
      for (int x = xa; x < xb; x++) {
        double wx = Math.min(x + 1, x2) - Math.max(x, x1);
        if (wx <= 0.0) continue;
        area += wx * wy;
        if (mask[y][x]) inked += wx * wy;
      }
    }
    // A rectangle wholly outside the mask reads as no ink.
    return area == 0.0 ? 0.0 : inked / area;
  }

  /**
   * Thresholds the crop into ink. On a light background ink is the darkest channel
   * inverted, otherwise the brightest channel; the threshold sits halfway between the
   * median (background) and the 97th percentile (text). Returns {@code null} when the
   * two are closer than {@link #MIN_CONTRAST}.
   */
  private static boolean[][] inkMask(BufferedImage pre, Rectangle src) {
    int w = src.width;
    int h = src.height;
    // Alpha is ignored; only the RGB bytes are read.
    int[] rgb = pre.getRGB(src.x, src.y, w, h, null, 0, w);
    int[] max = new int[rgb.length];
    int[] min = new int[rgb.length];
    for (int i = 0; i < rgb.length; i++) {
      int red = (rgb[i] >> 16) & 0xFF;
      int green = (rgb[i] >> 8) & 0xFF;
      int blue = rgb[i] & 0xFF;
      max[i] = Math.max(red, Math.max(green, blue));
      min[i] = Math.min(red, Math.min(green, blue));
    }
    boolean lightBackground = percentile(max, 0.5) > 140;
    int[] value = new int[rgb.length];
    // Either way, ink ends up as the high values.
    for (int i = 0; i < rgb.length; i++) value[i] = lightBackground ? 255 - min[i] : max[i];
    int background = percentile(value, 0.5);
    // This assumes text covers at least about 3% of the crop.
    int text = percentile(value, 0.97);
    if (text - background < MIN_CONTRAST) return null;
    // With background 40 and text 200, the threshold is 120. Only values strictly above it count
    // as ink.
    int threshold = background + (text - background) / 2;
    boolean[][] mask = new boolean[h][w];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) mask[y][x] = value[y * w + x] > threshold;
    return mask;
  }

  /** The value at {@code fraction} (0-1) of the sorted values. */
  private static int percentile(int[] values, double fraction) {
    int[] sorted = values.clone();
    Arrays.sort(sorted);
    // The index is clamped for fraction 1. For 10 values, 0.5 picks index 5.
    return sorted[Math.min(sorted.length - 1, (int) (sorted.length * fraction))];
  }

  private static boolean columnHasInk(boolean[][] mask, int x, int y0, int y1) {
    for (int y = y0; y < y1; y++) if (mask[y][x]) return true;
    return false;
  }

  private static boolean rowHasInk(boolean[][] mask, int y, int x0, int x1) {
    for (int x = x0; x < x1; x++) if (mask[y][x]) return true;
    return false;
  }
}
