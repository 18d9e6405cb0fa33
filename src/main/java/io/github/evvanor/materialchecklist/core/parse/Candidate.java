/*
 * Holds one known item: ItemNameMatcher compares its display name and id, ListParser sums entries
 * by id, and its max stack size is passed to StackMath.parse when reading a row's amount.
 */
package io.github.evvanor.materialchecklist.core.parse;

public record Candidate(String id, String displayName, int maxStackSize) {}
