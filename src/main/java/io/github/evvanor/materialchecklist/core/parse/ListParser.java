package io.github.evvanor.materialchecklist.core.parse;

import io.github.evvanor.materialchecklist.core.count.StackMath;
import io.github.evvanor.materialchecklist.core.list.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Turns material-list text into {@link ParsedLine lines}, one per row, each a material name and
 * amount.
 *
 * <p>Blank, border and header rows are skipped. A row is split into cells at column breaks; the name
 * is the first letter-bearing cell that is not a count, the amount the nearest count cell. Rows
 * without usable cells are split at token boundaries instead ({@link #fromTokens}). The name is
 * resolved through {@link ItemNameMatcher} and the amount read through {@link StackMath#parse}. A row
 * with neither a match nor an amount is dropped.
 */
public final class ListParser {

  /** A column boundary: a {@code |}, a tab run, two or more spaces, a {@code ": "}, or a spaced dash. */
  private static final Pattern CELL_BREAK = Pattern.compile("\\s*\\|\\s*|\\t+|\\s{2,}|\\s*:\\s+|\\s+[-–]\\s+");

  private static final Pattern BULLET = Pattern.compile("^[-*•·>]+\\s*");
  /**
   * Only a number followed by "." or ")" and whitespace counts. A bare "64 Oak" is left alone.
   */
  private static final Pattern NUMBERING = Pattern.compile("^\\d+[.)]\\s+");
  /**
   * A row made only of spaces, +, -, =, | and _ is a table border.
   */
  private static final Pattern BORDER = Pattern.compile("^[\\s+\\-=|_]*$");
  private static final Pattern HAS_LETTER = Pattern.compile("\\p{L}");
  private static final Pattern HAS_DIGIT = Pattern.compile("\\d");
  private static final Set<String> HEADER_WORDS =
      Set.of(
          "item", "items", "total", "missing", "available", "name", "amount", "count", "quantity",
          "qty", "block", "blocks", "material", "materials", "list", "needed", "required", "have");
  /**
   * The stack size used when no item matched, and when deciding whether a cell is a count at all.
   */
  private static final int DEFAULT_STACK = 64;

  private final ItemNameMatcher matcher;

  public ListParser(ItemNameMatcher matcher) {
    this.matcher = matcher;
  }

  /** Parses every row of {@code text}; the empty string yields no rows. */
  public List<ParsedLine> parse(String text) {
    List<ParsedLine> out = new ArrayList<>();
    // \R matches any line break, so CRLF input leaves no stray carriage return.
    for (String raw : text.split("\\R")) {
      ParsedLine line = parseLine(raw);
      if (line != null) {
        out.add(line);
      }
    }
    return out;
  }

  /**
   * Collapses parsed lines into entries, summing the amounts of any duplicate rows. A row whose
   * count could not be read counts as one; rows the matcher could not resolve are skipped.
   */
  public static List<Entry> toEntries(List<ParsedLine> lines) {
    Map<String, Long> totals = new LinkedHashMap<>();
    for (ParsedLine line : lines) {
      if (line.match() == null) {
        continue;
      }
      long count = line.count() == ParsedLine.NO_COUNT ? 1 : line.count();
      // Totals are keyed by candidate id in order of first appearance, so differently spelled rows
      // that match one item merge.
      totals.merge(line.match().candidate().id(), count, Long::sum);
    }
    List<Entry> entries = new ArrayList<>();
    totals.forEach((id, total) -> entries.add(new Entry(id, total, false)));
    return entries;
  }

  /** Parses one row into a {@link ParsedLine}, or {@code null} for a blank, decorative, or header row. */
  private ParsedLine parseLine(String raw) {
    String s = raw.strip();
    // The header test sees the whole row, before any bullet or number is stripped.
    if (s.isEmpty() || BORDER.matcher(s).matches() || isHeader(s)) {
      return null;
    }
    // Strip a list bullet, and a leading item number when a digit remains after it.
    s = BULLET.matcher(s).replaceFirst("");
    String unnumbered = NUMBERING.matcher(s).replaceFirst("");
    // "1. Oak Planks 64" loses its "1. ", but "3. Stone" keeps its number, without the dot, since
    // that leading number is the only amount left.
    if (!unnumbered.equals(s) && HAS_DIGIT.matcher(unnumbered).find()) {
      s = unnumbered;
    } else if (!unnumbered.equals(s)) {
      s = s.replaceFirst("[.)]", "");
    }

    // Try a cell split first, then a token split.
    List<String> cells =
        Arrays.stream(CELL_BREAK.split(s)).map(String::strip).filter(c -> !c.isEmpty()).toList();
    // A single cell cannot hold both a name and an amount in separate cells, so it goes straight
    // to the token split.
    Split split = cells.size() >= 2 ? fromCells(cells) : null;
    if (split == null) {
      split = fromTokens(s);
    }
    if (split == null) {
      // The whole row becomes the name.
      split = new Split(s, null); // no parseable amount on this row
    }

    String name = cleanName(split.name());
    // Cleaning can leave no letters, for instance a row that is only a count. Such a row is
    // dropped.
    if (!HAS_LETTER.matcher(name).find()) {
      return null;
    }
    ItemNameMatcher.Match match = matcher.best(name);

    long count = ParsedLine.NO_COUNT;
    if (split.countText() != null) {
      // The matched item's stack size lets stack-based amounts resolve per item. Unmatched names
      // fall back to 64.
      int stack = match == null ? DEFAULT_STACK : match.candidate().maxStackSize();
      count = StackMath.parse(split.countText(), stack).orElse(ParsedLine.NO_COUNT);
    }
    if (match == null && count == ParsedLine.NO_COUNT) {
      return null; // nothing recognizable at all
    }
    // The stripped source row is kept so a reviewer can compare it with what was read.
    return new ParsedLine(raw.strip(), name, count, match);
  }

  /** A material name and the raw text of its amount, which may be {@code null}. */
  private record Split(String name, String countText) {}

  /**
   * Splits a row's cells into name and amount. The name is the first letter-bearing cell that is
   * not itself a count; the amount is the first count cell after it or, failing that, before it.
   * Without a count cell the name cell is split by {@link #fromTokens}. Returns {@code null} when
   * no cell can be the name.
   */
  private static Split fromCells(List<String> cells) {
    int nameIndex = -1;
    for (int i = 0; i < cells.size(); i++) {
      // A name cell carries letters and is not itself a count.
      if (HAS_LETTER.matcher(cells.get(i)).find() && !isCount(cells.get(i))) {
        nameIndex = i;
        break;
      }
    }
    if (nameIndex < 0) {
      return null;
    }
    // A count after the name wins over one before it: in "Oak Planks | 64 | 3", 64 is taken.
    for (int i = nameIndex + 1; i < cells.size(); i++) {
      if (isCount(cells.get(i))) {
        return new Split(cells.get(nameIndex), cells.get(i));
      }
    }
    for (int i = 0; i < nameIndex; i++) {
      if (isCount(cells.get(i))) {
        return new Split(cells.get(nameIndex), cells.get(i));
      }
    }
    // No separate count cell: try splitting the name cell itself.
    return fromTokens(cells.get(nameIndex));
  }

  /**
   * Splits a row into a letter-bearing name and a count at a token boundary: first with the count
   * after the name, then with the count before it. Returns {@code null} when no boundary yields a
   * count.
   */
  private static Split fromTokens(String s) {
    // Every split point runs StackMath.parse on a freshly joined string, so the work grows with
    // the square of the token count.
    String[] tokens = s.split("\\s+");

    // Name first, count after: the shortest name whose remainder is a count.
    for (int k = 1; k < tokens.length; k++) {
      String name = join(tokens, 0, k);
      String amt = join(tokens, k, tokens.length);
      if (HAS_LETTER.matcher(name).find() && isCount(amt)) {
        return new Split(name, amt);
      }
    }

    // Count first, name after: the longest leading count.
    for (int k = tokens.length - 1; k >= 1; k--) {
      String amt = join(tokens, 0, k);
      String name = join(tokens, k, tokens.length);
      if (HAS_LETTER.matcher(name).find() && isCount(amt)) {
        return new Split(name, amt);
      }
    }
    return null;
  }

  /**
   * A count is whatever StackMath accepts at the default stack size, whichever item the row names.
   */
  private static boolean isCount(String s) {
    return StackMath.parse(s, DEFAULT_STACK).isPresent();
  }

  private static String join(String[] tokens, int from, int to) {
    return String.join(" ", Arrays.copyOfRange(tokens, from, to));
  }

  /** Trims leading non-alphanumerics, trailing separators, and a leading "of" from a material name. */
  private static String cleanName(String name) {
    // For example, "- Oak Planks:" becomes "Oak Planks".
    String s =
        name.strip()
            .replaceFirst("^[^\\p{L}\\p{N}]+", "")
            .replaceFirst("[\\s,:;=|*\\-]+$", "");
    // Drop a leading "of " (as left over from "64 of Oak Planks").
    return s.replaceFirst("(?i)^of\\s+", "").strip();
  }

  /** True for a column-header row such as {@code Item Name} or {@code Total Missing}. */
  private static boolean isHeader(String line) {
    String lower = line.toLowerCase(Locale.ROOT);
    if (lower.contains("material list")) {
      return true;
    }
    // Digits and punctuation become spaces before splitting, so "Item/Qty" reads as two header
    // words.
    String[] words = lower.replaceAll("[^a-z ]", " ").strip().split("\\s+");
    // A single word or any digit rules a header out, so one-word rows still reach the matcher.
    if (words.length < 2 || HAS_DIGIT.matcher(line).find()) {
      return false;
    }
    for (String word : words) {
      if (!HEADER_WORDS.contains(word)) {
        return false;
      }
    }
    return true;
  }
}
