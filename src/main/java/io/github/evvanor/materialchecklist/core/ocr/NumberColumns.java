package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.Rectangle;
import java.util.List;

/** Flags non-numeric boxes that line up with a column of numeric ones. */
final class NumberColumns {

  private static final double ALIGN = 0.6;
  private static final int MIN_NUMBERS = 2;

  private NumberColumns() {}

  /**
   * Marks each non-numeric box whose left or right edge lies within {@code ALIGN}
   * box heights of the same edge of at least {@code MIN_NUMBERS} numeric boxes.
   */
  static boolean[] suspects(List<Rectangle> boxes, boolean[] numeric) {
    // numeric must have one entry per box.
    boolean[] out = new boolean[boxes.size()];
    for (int i = 0; i < boxes.size(); i++) {
      // Numeric boxes are never flagged.
      if (numeric[i]) continue;
      Rectangle box = boxes.get(i);
      // The tolerance scales with the non-numeric box's height, e.g. height 20 gives 12 px.
      double tolerance = ALIGN * box.height;
      int aligned = 0;
      for (int j = 0; j < boxes.size(); j++) {
        if (!numeric[j]) continue;
        Rectangle other = boxes.get(j);
        // A column may be aligned on either edge.
        boolean leftAligned = Math.abs(box.x - other.x) <= tolerance;
        boolean rightAligned =
            Math.abs((box.x + box.width) - (other.x + other.width)) <= tolerance;
        if (leftAligned || rightAligned) aligned++;
      }
      // A single aligned number is not enough to flag a box.
      out[i] = aligned >= MIN_NUMBERS;
    }
    return out;
  }
}
