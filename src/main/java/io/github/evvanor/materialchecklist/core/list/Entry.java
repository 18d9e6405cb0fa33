/*
 * Immutable material row; withNeeded copies it with the amount raised to at least one, and toggled
 * flips the manual check.
 */
package io.github.evvanor.materialchecklist.core.list;

/** One material the player wants to collect. */
public record Entry(String itemId, long needed, boolean manuallyChecked) {
    public Entry withNeeded(long newNeeded) {
        return new Entry(itemId, Math.max(1, newNeeded), manuallyChecked);
    }

    public Entry toggled() {
        return new Entry(itemId, needed, !manuallyChecked);
    }
}
