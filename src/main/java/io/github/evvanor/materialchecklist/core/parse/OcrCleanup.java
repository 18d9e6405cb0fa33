package io.github.evvanor.materialchecklist.core.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Cleans raw OCR output of a material list into tab-separated lines for {@link ListParser}. Every
 * rule is structural (whitespace, punctuation, digit shape); no item is looked up.
 *
 * <p>Dot-leader runs and tabs become cell breaks, and tokens made only of border glyphs are dropped.
 * Inside digit-bearing tokens, stray leading/trailing marks are removed and letters that look like
 * digits are read as digits, unless the token carries a stack-count unit ({@code 2sb}, {@code 64st},
 * {@code 3x}). Short leading scraps in the first cell, such as an item icon read as text, are
 * dropped. Lines without a word of two or more letters are discarded.
 */
public final class OcrCleanup {

  /** A run of dot leaders; collapsed to a tab. */
  private static final Pattern DOT_LEADER = Pattern.compile("\\s+[.·]{3,}\\s*|[.·]{5,}\\s*");

  /** A token that is only border glyphs (a table edge read between cells). */
  private static final Pattern BORDER_TOKEN = Pattern.compile("[|lI\\[\\]!¦]+");

  /**
   * A stack-count amount: digits followed by {@code sb}, {@code st}, or {@code x} ({@code 2sb},
   * {@code 64st}, {@code 3x}), matched case-insensitively. Such a token is not digit-shaped, which
   * would corrupt its unit ({@code 2sb -> 25b}).
   */
  private static final Pattern UNIT_AMOUNT = Pattern.compile("(?i)\\d+(sb|st|x)");

  /**
   * Characters a numeric token may consist of: digits, separators, and the letters OCR reads in
   * place of digits ({@code O o I l S Z B}).
   */
  private static final Pattern DIGIT_LIKE = Pattern.compile("[0-9OoIlSZB,.]+");

  private static final Pattern HAS_DIGIT = Pattern.compile("\\d");

  /** Leading/trailing marks stripped from digit-bearing tokens. */
  private static final Pattern STRAY_MARKS = Pattern.compile("^[_~'`\"]+|[_~'`\"]+$");
  /**
   * Needs two letters in a row, so a line holding only digits or a lone "x" is dropped.
   */
  private static final Pattern WORD = Pattern.compile("\\p{L}{2,}");
  private static final String BREAK = "\t";

  private OcrCleanup() {}

  /**
   * Cleans raw OCR text, returning tab-separated lines for {@link ListParser}. Lines with no word of
   * two or more letters are dropped.
   */
  public static String clean(String ocrText) {
    List<String> out = new ArrayList<>();
    for (String raw : ocrText.split("\\R")) {
      String line = cleanLine(raw);
      if (WORD.matcher(line).find()) {
        out.add(line);
      }
    }
    return String.join("\n", out);
  }

  private static String cleanLine(String raw) {
    // Turn dot-leader runs into tabs and pad pipes with spaces so they split off as border tokens.
    String s = DOT_LEADER.matcher(raw).replaceAll(BREAK).replace("|", " | ");
    List<String> parts = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    // Splits on spaces only. Tabs stay inside tokens and are handled piece by piece below.
    for (String token : s.split("[ ]+")) {
      if (token.isEmpty()) {
        continue;
      }
      // A lone "l" or "I" also counts as a border, so a one-letter word like that ends the cell
      // and is lost.
      if (token.equals(BREAK) || BORDER_TOKEN.matcher(token).matches()) {
        flush(parts, cell);
        continue;
      }
      // A tab embedded in a token is a column boundary too.
      String[] pieces = token.split(BREAK, -1);
      for (int i = 0; i < pieces.length; i++) {
        if (i > 0) {
          flush(parts, cell);
        }
        if (!pieces[i].isEmpty()) {
          if (!cell.isEmpty()) {
            cell.append(' ');
          }
          // Digits are fixed per piece, before the icon-scrap pass runs.
          cell.append(fixDigits(pieces[i]));
        }
      }
    }
    flush(parts, cell);

    // Drop leading scrap tokens (such as an icon read as text) from the first cell.
    if (!parts.isEmpty()) {
      // Only the first cell is searched for scraps. Amounts in later cells are untouched.
      parts.set(0, dropIconScraps(parts.getFirst()));
    }
    return String.join(BREAK, parts);
  }

  /** Drops leading scrap tokens from the first cell, as long as a letter-led token follows each. */
  private static String dropIconScraps(String firstCell) {
    String[] tokens = firstCell.split(" ");
    int start = 0;
    // The last token is always kept, and a scrap goes only when a letter-led token follows it: "@
    // Oak Planks" becomes "Oak Planks", while "ab 64" stays.
    while (start < tokens.length - 1 && isScrap(tokens[start]) && !tokens[start + 1].isEmpty()
        && Character.isLetter(tokens[start + 1].charAt(0))) {
      start++;
    }
    return String.join(" ", Arrays.copyOfRange(tokens, start, tokens.length));
  }

  /**
   * A scrap token has no digit and is either at most two characters long or contains no letter at
   * all. Digit-bearing tokens are never scraps.
   */
  private static boolean isScrap(String token) {
    if (HAS_DIGIT.matcher(token).find()) {
      return false;
    }
    // "@" and "ab" are scraps. "Oak" is not, being three letters long.
    return token.length() <= 2 || !WORD.matcher(token).find() && token.chars().noneMatch(Character::isLetter);
  }

  /** Emits the accumulated column cell (if non-empty) and clears it. */
  private static void flush(List<String> parts, StringBuilder cell) {
    if (!cell.isEmpty()) {
      parts.add(cell.toString());
      cell.setLength(0);
    }
  }

  /**
   * Repairs a digit-bearing token: strips stray marks around it and, when it consists only of
   * digit-like characters and carries no stack-count unit, reads lookalike letters as digits. Other
   * tokens pass through untouched.
   */
  private static String fixDigits(String raw) {
    // Strip stray marks only from digit-bearing tokens, so names are untouched.
    String token = HAS_DIGIT.matcher(raw).find() ? STRAY_MARKS.matcher(raw).replaceAll("") : raw;
    if (token.isEmpty()) {
      return raw;
    }
    // Read lookalike letters as digits, except in a token carrying a stack-count unit.
    if (HAS_DIGIT.matcher(token).find()
        && !UNIT_AMOUNT.matcher(token).matches()
        && DIGIT_LIKE.matcher(token).matches()) {
      StringBuilder out = new StringBuilder(token.length());
      for (char c : token.toCharArray()) {
        out.append(
            switch (c) {
              // Lowercase 'o' and 'l' map too, but 's', 'z' and 'b' do not.
              case 'O', 'o' -> '0';
              case 'I', 'l' -> '1';
              case 'Z' -> '2';
              case 'S' -> '5';
              case 'B' -> '8';
              default -> c;
            });
      }
      return out.toString();
    }
    return token;
  }
}
