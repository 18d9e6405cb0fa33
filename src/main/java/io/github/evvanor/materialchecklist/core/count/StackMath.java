package io.github.evvanor.materialchecklist.core.count;

import java.util.Locale;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shulker / double-chest / stack arithmetic for formatting and parsing counts. */
public final class StackMath {
    /** Slots in a shulker box. */
    public static final int SHULKER_SLOTS = 27;
    /** Slots in a double chest. */
    public static final int DOUBLE_CHEST_SLOTS = 54;

    /** One count term: an {@code A x B} pairing, or a number with an optional unit. */
    private static final Pattern TERM = Pattern.compile(
            "(\\d+)\\s*x\\s*(\\d+)"
                    + "|(?:x\\s*)?(\\d+)\\s*(shulker\\s*boxes|shulker\\s*box|shulkers|shulker|sbs|sb"
                    + "|double\\s*chests|double\\s*chest|dcs|dc|stacks|stack|stks|stk|st|x)?");
    /**
     * The second branch can match an empty string, so lookingAt always succeeds; "and" counts only
     * when followed by whitespace.
     */
    private static final Pattern SEPARATOR = Pattern.compile("\\s*and\\s+|[\\s+,]*");
    /** Digit separators that carry no stack meaning — {@code 1,000} / {@code 1.000} means 1000. */
    private static final Pattern THOUSANDS = Pattern.compile("(?<=\\d)[,.](?=\\d{3}(?!\\d))");

    private StackMath() {
    }

    /** Render a raw count in stack notation, e.g. {@code 2 sb + 12 st + 5}. */
    public static String format(long count, int stackSize) {
        // Unstackable items and counts below one stack print as a plain number.
        if (stackSize <= 1 || count < stackSize) {
            return Long.toString(count);
        }
        // With stackSize 64 and count 2000: perBox 1728, boxes 1, stacks 272 / 64 = 4, rest 16,
        // giving "1 sb + 4 st + 16".
        final long perBox = SHULKER_SLOTS * (long) stackSize;
        final long boxes = count / perBox;
        final long stacks = count % perBox / stackSize;
        final long rest = count % stackSize;

        final StringBuilder out = new StringBuilder();
        append(out, boxes, " sb");
        append(out, stacks, " st");
        append(out, rest, "");
        return out.toString();
    }

    /** Appends {@code <value><unit>} to the summary, joined by {@code +}, skipping a zero component. */
    private static void append(StringBuilder out, long value, String unit) {
        // Since count is at least one stack, at least one part is non-zero and the result is never
        // empty.
        if (value == 0) {
            return;
        }
        if (!out.isEmpty()) {
            out.append(" + ");
        }
        out.append(value).append(unit);
    }

    /**
     * Parses a count like {@code 2 sbs 4 dcs}, {@code 5 x 30} or {@code 1,250}. Text before an
     * {@code =} is used (or the text after it if the left side is blank); a parenthesized part is
     * used only if nothing else is written. Terms with units, {@code A x B} pairings, or terms
     * joined by {@code +} / {@code and} are summed; a run of bare numbers keeps only the first.
     * Empty if the text could not be read.
     */
    public static OptionalLong parse(String text, int stackSize) {
        if (text == null) {
            return OptionalLong.empty();
        }
        // Lowercasing and mapping the multiplication sign to x make units and pairings
        // case-insensitive.
        String s = text.toLowerCase(Locale.ROOT).replace('\u00d7', 'x').strip();
        final int equals = s.indexOf('=');
        if (equals >= 0) {
            final String left = s.substring(0, equals);
            // Splits at the first '=' only; the recursive call handles any later '='.
            return left.isBlank() ? parse(s.substring(equals + 1), stackSize) : parse(left, stackSize);
        }
        final int open = s.indexOf('(');
        if (open >= 0) {
            final int close = s.indexOf(')', open);
            // An unclosed '(' takes the rest of the text as the inside part.
            final String inside = s.substring(open + 1, close < 0 ? s.length() : close);
            final String outside = s.substring(0, open) + (close < 0 ? "" : s.substring(close + 1));
            return outside.isBlank() ? parse(inside, stackSize) : parse(outside, stackSize);
        }
        // A stack size below 1 is raised to 1, so unit terms never multiply to zero or a negative
        // number.
        return sum(THOUSANDS.matcher(s).replaceAll(""), Math.max(1, stackSize));
    }

    /** Sums the terms of an expression, or empty if none matched or any text is unparseable. */
    private static OptionalLong sum(String s, int stackSize) {
        final Matcher term = TERM.matcher(s);
        long total = 0;
        long first = 0;
        int terms = 0;
        /* True once the user actually joined terms explicitly — an "and", a "+", a unit, or an
         * NxM pairing like "2 x 3" — so additive sums are never mistaken for re-typos. */
        boolean joined = false;

        int pos = 0;
        while (pos < s.length()) {
            final Matcher gap = SEPARATOR.matcher(s).region(pos, s.length());
            if (gap.lookingAt()) {
                final String between = s.substring(pos, gap.end());
                // A '+' or "and" marks the input as joined only after a term; a leading '+' does
                // not.
                joined |= terms > 0 && (between.contains("+") || between.contains("and"));
                pos = gap.end();
            }
            if (pos >= s.length()) {
                break;
            }
            term.region(pos, s.length());
            // Any text that is neither a separator nor a term makes the whole input empty.
            if (!term.lookingAt() || term.end() == pos) {
                /* Unparseable text rejects the whole input. */
                return OptionalLong.empty();
            }
            final long value;
            try {
                value = value(term, stackSize);
            } catch (NumberFormatException e) {
                // A digit run beyond the long range cannot be read either.
                return OptionalLong.empty();
            }
            // A bare "x" suffix, as in "64x", is not a join, so "64x 32x" keeps 64.
            joined |= term.group(1) != null || term.group(4) != null && !term.group(4).equals("x");
            if (terms == 0) {
                first = value;
            }
            total += value;
            terms++;
            pos = term.end();
        }
        if (terms == 0) {
            return OptionalLong.empty();
        }
        // "64 32" gives 64, "64 + 32" gives 96, and "1 sb 3" at stack 64 gives 1728 + 3 = 1731.
        return OptionalLong.of(terms > 1 && !joined ? first : total);
    }

    /** The count one matched term represents, converted to raw items. */
    private static long value(Matcher term, int stackSize) {
        if (term.group(1) != null) {
            // A digit run beyond the long range makes parseLong throw; sum catches it.
            return Long.parseLong(term.group(1)) * Long.parseLong(term.group(2));
        }
        final long n = Long.parseLong(term.group(3));
        final String unit = term.group(4);
        if (unit == null || unit.equals("x")) {
            return n;
        }
        // "sh" covers the spelled-out shulker units and "sb" the abbreviations; every "st" form
        // falls through to a plain stack.
        if (unit.startsWith("sh") || unit.startsWith("sb")) {
            return n * SHULKER_SLOTS * stackSize;
        }
        // Every unit starting with 'd' is a double chest: 2 dc at stack 64 is 2 * 54 * 64 = 6912.
        if (unit.startsWith("d")) {
            return n * DOUBLE_CHEST_SLOTS * stackSize;
        }
        return n * stackSize;
    }
}
