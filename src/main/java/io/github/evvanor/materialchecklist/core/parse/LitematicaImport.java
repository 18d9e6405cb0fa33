package io.github.evvanor.materialchecklist.core.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a CSV material-list export (a header row such as {@code "Item","Total","Missing","Available"},
 * then one row per item) into the tab-separated rows {@link ListParser} already reads.
 */
public final class LitematicaImport {

  private LitematicaImport() {}

  /** Whether the text starts with a CSV header row naming an item column and a total column. */
  public static boolean looksLikeCsv(String text) {
    String first = text.strip().lines().findFirst().orElse("");
    if (!first.contains(",")) {
      return false;
    }
    List<String> header = cells(first);
    return header.size() >= 2
        && header.get(0).strip().toLowerCase(Locale.ROOT).equals("item")
        && header.stream().anyMatch(c -> c.strip().toLowerCase(Locale.ROOT).equals("total"));
  }

  /** One line per record, its cells joined by tabs, quotes removed. */
  public static String toRows(String csv) {
    StringBuilder out = new StringBuilder();
    for (String line : csv.split("\r?\n")) {
      if (line.isBlank()) {
        continue;
      }
      out.append(String.join("\t", cells(line))).append('\n');
    }
    return out.toString();
  }

  /**
   * The cells of one CSV record: a comma inside quotes stays in its cell, and a doubled quote
   * inside a quoted cell is one quote.
   */
  private static List<String> cells(String line) {
    List<String> cells = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
          cell.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          cell.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == ',') {
        cells.add(cell.toString());
        cell.setLength(0);
      } else {
        cell.append(c);
      }
    }
    cells.add(cell.toString());
    return cells;
  }
}
