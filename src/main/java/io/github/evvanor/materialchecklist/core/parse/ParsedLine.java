package io.github.evvanor.materialchecklist.core.parse;

/**
 * One parsed row of a material list: the raw row, the material name, the amount read from it, and
 * the best {@link ItemNameMatcher.Match match} for that name.
 *
 * @param raw the row text as OCR produced it, kept so a reviewer can see what was misread
 * @param name the cleaned material name extracted from the row
 * @param count the parsed amount, or {@link #NO_COUNT} when none could be read
 * @param match the resolved item, or {@code null} when nothing cleared the matcher's floor
 */
public record ParsedLine(String raw, String name, long count, ItemNameMatcher.Match match) {

  /** Sentinel for {@link #count} when the row carried no parseable amount. */
  public static final long NO_COUNT = -1;

  /** True when the row needs a human look: no item, a weak match, or no amount. */
  public boolean needsReview() {
    // A confident match without an amount still needs review, and so does an amount without a
    // match. toEntries reads NO_COUNT as one.
    return match == null || !match.confident() || count == NO_COUNT;
  }
}
