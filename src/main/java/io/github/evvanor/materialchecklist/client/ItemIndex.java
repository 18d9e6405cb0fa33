package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.core.parse.Candidate;
import io.github.evvanor.materialchecklist.core.parse.ItemNameMatcher;
import io.github.evvanor.materialchecklist.core.search.ItemEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Every item the game has, indexed lazily and rebuilt after {@link #invalidate()}.
 */
public final class ItemIndex {

    private ItemIndex() {}

    public record Indexed(ItemEntry entry, ItemStack stack, Identifier id) {}

    /**
     * All three are null until first use and again after invalidate(); items and byId are always
     * built together.
     */
    private static List<Indexed> items;
    private static Map<String, Indexed> byId;
    private static ItemNameMatcher matcher;

    /**
     * Every public accessor holds the class lock, and ensure() relies on that.
     */
    public static synchronized List<Indexed> all() {
        ensure();
        return items;
    }

    /**
     * Built on first request and reused until invalidate().
     */
    public static synchronized ItemNameMatcher matcher() {
        ensure();
        if (matcher == null) {
            // Each candidate carries the item's max stack size along with its id and name.
            List<Candidate> candidates = new ArrayList<>(items.size());
            for (Indexed item : items) {
                candidates.add(new Candidate(item.entry().id(), item.entry().displayName(),
                        item.stack().getMaxStackSize()));
            }
            matcher = new ItemNameMatcher(candidates);
        }
        return matcher;
    }

    /**
     * An unknown id yields ItemStack.EMPTY, never null.
     */
    public static synchronized ItemStack stack(String id) {
        ensure();
        Indexed item = byId.get(id);
        return item == null ? ItemStack.EMPTY : item.stack();
    }

    /** The item's name, falling back to its id so a removed mod's entry never renders blank. */
    public static Component name(String id) {
        ItemStack stack = stack(id);
        return stack.isEmpty() ? Component.literal(id) : stack.getHoverName();
    }

    /** How many of this item fit in one slot. Unknown ids default to 64. */
    public static int stackSize(String id) {
        ItemStack stack = stack(id);
        // For example, an unknown id gives 64, and an item that does not stack gives 1.
        return stack.isEmpty() ? 64 : stack.getMaxStackSize();
    }

    /**
     * The next accessor rebuilds from the registry, which can differ from one server to the next.
     */
    public static synchronized void invalidate() {
        items = null;
        byId = null;
        matcher = null;
    }

    /**
     * The caller must hold the class lock.
     */
    private static void ensure() {
        if (items != null) return;

        List<Indexed> entries = new ArrayList<>();
        Map<String, Indexed> map = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // AIR is a registered item in the vanilla registry: never offer it.
            if (item == Items.AIR) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) continue;

            ItemStack stack = new ItemStack(item);
            // The display name is resolved now in the current language and stays fixed until the
            // next invalidate().
            Indexed indexed = new Indexed(new ItemEntry(id.toString(), stack.getHoverName().getString()), stack, id);
            entries.add(indexed);
            map.put(id.toString(), indexed);
        }
        // items is immutable; byId is only ever read after this point.
        items = List.copyOf(entries);
        byId = map;
    }
}
