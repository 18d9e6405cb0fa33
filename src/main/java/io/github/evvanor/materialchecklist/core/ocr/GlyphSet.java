package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The per-glyph stroke matrices, {@link #ROWS} rows tall, that a
 * {@link BitmapDigitReader} matches against.
 */
public final class GlyphSet {

  /** Characters that make up a number. */
  public static final String NUMBER_CHARS = "0123456789,.x_";

  /** All glyphs are cut to this row count. */
  static final int ROWS = 8;

  /** Distance added to every glyph of the second set in {@link #union}, so it loses ties to the first. */
  static final double SECOND_FONT_PENALTY = 0.05;

  /** A glyph's stroke matrix; {@code penalty} is added to its match distance. */
  record Glyph(char character, boolean[][] ink, int width, double penalty) {
    Glyph(char character, boolean[][] ink, int width) {
      // Glyphs built directly carry no penalty.
      this(character, ink, width, 0.0);
    }
  }

  private final List<Glyph> glyphs;

  private GlyphSet(List<Glyph> glyphs) {
    // The copy is unmodifiable.
    this.glyphs = List.copyOf(glyphs);
  }

  List<Glyph> glyphs() {
    return glyphs;
  }

  /** The glyph for {@code character}, or {@code null} if the font lacks it. */
  Glyph glyph(char character) {
    // The first match wins. union lists primary glyphs first, so a shared character returns the
    // primary glyph.
    for (var glyph : glyphs) if (glyph.character() == character) return glyph;
    return null;
  }

  public boolean isEmpty() {
    return glyphs.isEmpty();
  }

  /** Primary glyphs plus a backup set penalized by {@link #SECOND_FONT_PENALTY}. */
  public static GlyphSet union(GlyphSet primary, GlyphSet backups) {
    List<Glyph> merged = new ArrayList<>(primary.glyphs);
    for (var g : backups.glyphs) {
      // Penalties add up, so a backup of a backup is penalized twice.
      merged.add(new Glyph(g.character(), g.ink(), g.width(), g.penalty() + SECOND_FONT_PENALTY));
    }
    return new GlyphSet(merged);
  }

  /**
   * Builds a set from literal glyph patterns: each character maps to up to eight rows
   * with {@code #} marking ink; the first row sets the width.
   */
  public static GlyphSet of(Map<Character, String[]> patterns) {
    List<Glyph> out = new ArrayList<>();
    patterns.forEach((character, rowStrings) -> {
      // Rows past the eighth are ignored, and missing rows stay blank. A row shorter than the
      // first row throws.
      int width = rowStrings[0].length();
      boolean[][] ink = new boolean[ROWS][width];
      for (int r = 0; r < ROWS && r < rowStrings.length; r++)
        for (int c = 0; c < width; c++) ink[r][c] = rowStrings[r].charAt(c) == '#';
      out.add(new Glyph(character, ink, width));
    });
    return new GlyphSet(out);
  }

  /**
   * Slices a font atlas of 16x16 cells into stroke matrices: each cell is split into
   * 8x8 blocks, and a block is ink when at least half its texels have nonzero alpha.
   * Cell position is {@code c % 16} / {@code c / 16}; width crops trailing clear
   * columns. Characters past the first 256 and blank cells are skipped. An atlas that
   * isn't 16x16 square cells of at least 8 px yields an empty set.
   */
  public static GlyphSet fromAtlas(BufferedImage atlas, String alphabet) {
    int cell = atlas.getWidth() / 16; // cell edge in atlas pixels
    // The atlas must be square in cells; the width sets the cell edge.
    if (cell < 8 || atlas.getHeight() / 16 != cell) {
      return new GlyphSet(List.of());
    }
    // Texels beyond px * 8 in a cell are never sampled, e.g. a cell of 12 gives px 1.
    int px = cell / 8; // atlas pixels per glyph pixel
    List<Glyph> out = new ArrayList<>();
    for (char character : alphabet.toCharArray()) {
      if (character >= 0x100) continue; // the atlas holds only the first 256 code points
      // For example, code point 65 sits in column 1 of row 4.
      int cellX = (character % 16) * cell;
      int cellY = (character / 16) * cell;

      // Cells are always sampled as 8x8 blocks, matching ROWS.
      boolean[][] grid = new boolean[ROWS][ROWS];
      int width = 0;
      for (int r = 0; r < ROWS; r++) {
        for (int c = 0; c < ROWS; c++) {
          int opaque = 0;
          for (int yy = 0; yy < px; yy++)
            for (int xx = 0; xx < px; xx++)
              if ((atlas.getRGB(cellX + c * px + xx, cellY + r * px + yy) >>> 24) > 0) opaque++;
          // With px 2, two opaque texels out of four are enough.
          grid[r][c] = opaque * 2 >= px * px; // majority of the block
          // The width runs to the rightmost inked column; leading clear columns are kept.
          if (grid[r][c]) width = Math.max(width, c + 1);
        }
      }
      if (width == 0) continue; // blank cell (e.g. ' ') -- nothing to match
      boolean[][] ink = new boolean[ROWS][width];
      for (int r = 0; r < ROWS; r++) System.arraycopy(grid[r], 0, ink[r], 0, width);
      out.add(new Glyph(character, ink, width));
    }
    return new GlyphSet(out);
  }
}
