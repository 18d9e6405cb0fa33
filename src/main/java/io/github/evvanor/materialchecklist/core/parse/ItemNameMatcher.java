package io.github.evvanor.materialchecklist.core.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Maps OCR'd text to the closest known item candidate.
 *
 * <p>A name ending in {@code "..."} (or an ellipsis character) is treated as truncated and first
 * matched by prefix against the candidates' display names. Otherwise, and when no prefix matches,
 * the best candidate is chosen by a weighted edit-distance similarity in {@code 0}–{@code 1},
 * computed over a normalized form: lowercase, non-item characters stripped, a leading registry
 * namespace dropped, and a naive plural folded to singular so {@code "Blaze Rods"} and
 * {@code "blaze_rod"} agree. Both the display name and the id of each candidate are compared.
 */
public final class ItemNameMatcher {

  /** Below this score a name is too far from any known item to call a match. */
  public static final double MIN_SCORE = 0.60;

  /** At or above this score a match counts as confident. */
  public static final double CONFIDENT = 0.85;

  /**
   * Only a whole string shaped like "mod:oak_planks" loses its namespace. "Oak: Planks" contains a
   * space and is left alone.
   */
  private static final Pattern REGISTRY_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_/.-]+");

  /** Score of a truncated name whose prefix fits exactly one candidate. */
  private static final double PREFIX_UNIQUE = 0.95;

  /** Score of a truncated name whose prefix fits several candidates. */
  private static final double PREFIX_SHARED = 0.88;

  private final List<Normalized> candidates;

  public ItemNameMatcher(List<Candidate> items) {
    List<Normalized> list = new ArrayList<>(items.size());
    for (Candidate item : items) {
      list.add(new Normalized(item, normalize(item.displayName()), normalize(item.id())));
    }
    // Order is kept: when score and name length both tie, the earlier candidate wins.
    this.candidates = List.copyOf(list);
  }

  /** The best candidate for {@code text}, or {@code null} when nothing clears {@link #MIN_SCORE}. */
  public Match best(String text) {
    if (text == null) {
      return null;
    }
    String trimmed = text.strip();
    // Truncation is checked on the raw text, because normalize turns the dots into spaces and
    // strips them.
    boolean truncated = trimmed.endsWith("...") || trimmed.endsWith("\u2026");
    String query = normalize(trimmed);
    // Text made only of punctuation normalizes to empty and matches nothing.
    if (query.isEmpty()) {
      return null;
    }

    if (truncated) {
      // Prefix matching looks at display names only, never ids.
      Match byPrefix = byPrefix(query);
      if (byPrefix != null) {
        return byPrefix;
      }
      // No candidate starts with the prefix: fall through to edit distance.
    }

    Normalized bestItem = null;
    double bestScore = 0.0;
    for (Normalized item : candidates) {
      // Each candidate scores the better of its display name and its id.
      double score = Math.max(similarity(query, item.name()), similarity(query, item.id()));
      // Deterministic tie-break: prefer the shorter candidate name.
      if (score > bestScore
          || (score == bestScore && bestItem != null && item.name().length() < bestItem.name().length())) {
        bestScore = score;
        bestItem = item;
      }
    }
    // bestItem stays null only when every candidate scored exactly 0.
    if (bestItem == null || bestScore < MIN_SCORE) {
      return null;
    }
    return new Match(bestItem.candidate(), bestScore);
  }

  /**
   * The shortest candidate whose normalized name begins with {@code prefix}, or {@code null} when
   * none does. It scores higher when it is the only candidate with that prefix.
   */
  private Match byPrefix(String prefix) {
    Normalized shortest = null;
    int found = 0;
    for (Normalized item : candidates) {
      if (item.name().startsWith(prefix)) {
        found++;
        if (shortest == null || item.name().length() < shortest.name().length()) {
          shortest = item;
        }
      }
    }
    if (shortest == null) {
      return null;
    }
    return new Match(shortest.candidate(), found == 1 ? PREFIX_UNIQUE : PREFIX_SHARED);
  }

  /** Normalized similarity in {@code [0, 1]}: {@code 1} is identical, {@code 0} is nothing alike. */
  static double similarity(String a, String b) {
    // This check also gives two empty strings 1.0 before the length guard.
    if (a.equals(b)) {
      return 1.0;
    }
    int longest = Math.max(a.length(), b.length());
    if (longest == 0) {
      return 0.0;
    }
    // "oak plank" against "oak p1ank": one l/1 lookalike costs 0.4 over 9 characters, giving 1 -
    // 0.4/9 ≈ 0.956.
    return Math.max(0.0, 1.0 - editDistance(a, b) / longest);
  }

  /**
   * Weighted Levenshtein distance. A substitution between two characters OCR commonly confuses
   * ({@linkplain #LOOKALIKES below}) costs less than a dissimilar one, so names that differ only by
   * a misread glyph stay close.
   */
  private static double editDistance(String a, String b) {
    // Two rolling rows keep memory to the length of b. After the final swap, prev holds the last
    // computed row.
    double[] prev = new double[b.length() + 1];
    double[] curr = new double[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) {
      prev[j] = j;
    }
    for (int i = 1; i <= a.length(); i++) {
      curr[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        // Insertions and deletions always cost 1. Only substitutions are weighted.
        double substitute = substitution(a.charAt(i - 1), b.charAt(j - 1));
        curr[j] =
            Math.min(
                Math.min(curr[j - 1] + 1, prev[j] + 1),
                prev[j - 1] + substitute);
      }
      double[] swap = prev;
      prev = curr;
      curr = swap;
    }
    return prev[b.length()];
  }

  private static double substitution(char x, char y) {
    if (x == y) {
      return 0;
    }
    // Keying each pair in ascending order makes the lookup symmetric: ('l','1') and ('1','l') both
    // give "1l".
    String pair = x < y ? "" + x + y : "" + y + x;
    return LOOKALIKES.contains(pair) ? LOOKALIKE_COST : 1.0;
  }

  /**
   * Character pairs OCR reads in place of one another, each stored in ascending order: b/g, f/p,
   * d/o, c/e, i/l, 1/l, 0/o, 5/s, 8/b, h/n and u/v. Costed {@value #LOOKALIKE_COST} instead of the
   * full {@code 1}.
   */
  private static final double LOOKALIKE_COST = 0.4;

  /**
   * Every entry must already be in ascending character order, or it can never be found.
   */
  private static final Set<String> LOOKALIKES =
      Set.of(
          "bg", "fp", "do", "ce", "il", "1l", "0o", "5s", "8b", "hn", "uv");

  /** Lowercases, drops a leading {@code namespace:}, strips non-item characters, and singularizes. */
  static String normalize(String text) {
    String s = text.toLowerCase(Locale.ROOT);
    if (REGISTRY_ID.matcher(s).matches()) {
      s = s.substring(s.indexOf(':') + 1);
    }
    // Underscores become spaces so ids and display names split alike: "blaze_rod" becomes "blaze
    // rod".
    s = s.replace('_', ' ').replaceAll("[^a-z0-9 ]", " ").strip();
    if (s.isEmpty()) {
      return "";
    }
    StringBuilder out = new StringBuilder();
    // Splitting on whitespace runs also collapses repeated spaces to one.
    for (String word : s.split("\\s+")) {
      if (!out.isEmpty()) {
        out.append(' ');
      }
      out.append(singular(word));
    }
    return out.toString();
  }

  /** Folds a naive English plural ({@code rods} -> {@code rod}, {@code boxes} -> {@code box}). */
  private static String singular(String word) {
    // Words of three letters or fewer are never folded, e.g. "gas" stays "gas".
    if (word.length() <= 3) {
      return word;
    }
    // "berries" becomes "berry".
    if (word.endsWith("ies")) {
      return word.substring(0, word.length() - 3) + "y";
    }
    // Drops only the "es": "boxes" becomes "box", "glasses" becomes "glass".
    if (word.endsWith("xes") || word.endsWith("ches") || word.endsWith("shes") || word.endsWith("sses")) {
      return word.substring(0, word.length() - 2);
    }
    // A double s is kept, so "glass" stays "glass". A wrong fold still compares equal, because
    // queries and candidates pass through the same rules.
    if (word.endsWith("s") && !word.endsWith("ss")) {
      return word.substring(0, word.length() - 1);
    }
    return word;
  }

  /** An item's original record alongside its pre-normalized fields, computed once at construction. */
  private record Normalized(Candidate candidate, String name, String id) {}

  /** A resolved {@code candidate} and how well the source text matched it. */
  public record Match(Candidate candidate, double score) {
    public boolean confident() {
      // A prefix match always counts as confident, since both prefix scores are at least 0.85.
      return score >= CONFIDENT;
    }
  }
}
