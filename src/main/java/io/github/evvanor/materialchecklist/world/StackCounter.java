package io.github.evvanor.materialchecklist.world;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Small static helpers for counting items by registry id, diving into items that carry container contents (such as shulker boxes) up to
 * {@link #MAX_DEPTH} levels deep.
 */
public final class StackCounter {

  private static final int MAX_DEPTH = 3;

  private StackCounter() {}

  /** Counts every item in {@code container}, diving into nested container items up to {@link #MAX_DEPTH} levels. */
  public static Map<String, Long> count(Container container) {
    Map<String, Long> counts = new HashMap<>();
    for (int slot = 0; slot < container.getContainerSize(); slot++)
      add(container.getItem(slot), counts);
    return counts;
  }

  /** Adds {@code stack} (and its contents, if it carries container contents) to {@code into}. No-op for empty stacks. */
  public static void add(ItemStack stack, Map<String, Long> into) {
    add(stack, into, 0);
  }

  private static void add(ItemStack stack, Map<String, Long> into, int depth) {
    if (stack.isEmpty())
      return;
    // Counts from every slot and nested level are summed into one long per id, so the same item
    // found in several places adds up.
    into.merge(id(stack.getItem()), (long) stack.getCount(), Long::sum);
    ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
    // The item itself is counted before this check, so at MAX_DEPTH a container item still adds
    // its own count while its contents are skipped. Top-level slots are depth 0, so items at depth
    // 3 are counted but never opened.
    if (contents == null || depth >= MAX_DEPTH)
      return;
    for (ItemStack inner : (Iterable<ItemStack>) contents.nonEmptyItemCopyStream()::iterator)
      add(inner, into, depth + 1);
  }

  /**
   * Same recursive dive, but only records item types that are in {@code wanted} into {@code found}, and returns whether any wanted item was seen at all.
   */
  public static boolean collectWanted(Container container, Set<Item> wanted, Set<Item> found) {
    boolean any = false;
    for (int slot = 0; slot < container.getContainerSize(); slot++)
      any |= collectWanted(container.getItem(slot), wanted, found, 0);
    return any;
  }

  private static boolean collectWanted(ItemStack stack, Set<Item> wanted, Set<Item> found, int depth) {
    if (stack.isEmpty())
      return false;
    boolean any = false;
    if (wanted.contains(stack.getItem())) {
      // Found is only ever added to, never cleared, so callers can accumulate across several
      // containers.
      found.add(stack.getItem());
      any = true;
    }
    ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
    if (contents != null && depth < MAX_DEPTH)
      for (ItemStack inner : (Iterable<ItemStack>) contents.nonEmptyItemCopyStream()::iterator)
        any |= collectWanted(inner, wanted, found, depth + 1);
    return any;
  }

  public static String id(Item item) {
    // Keys have the form namespace:path, such as minecraft:stone.
    return BuiltInRegistries.ITEM.getKey(item).toString();
  }
}
