package io.github.evvanor.materialchecklist.core.search;

/** One selectable catalogue entry: what the picker needs and nothing more. */
public record ItemEntry(String id, String displayName) {}
