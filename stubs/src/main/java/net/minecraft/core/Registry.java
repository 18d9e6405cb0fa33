// Stand-in for Minecraft's Registry: ids to values and back, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final List<T> values = new ArrayList<>();
    private final Supplier<T> fallback;

    public Registry(Supplier<T> fallback) {
        this.fallback = fallback;
    }

    public T register(Identifier id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        values.add(value);
        return value;
    }

    /** The id of a registered value, or null. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /** The value for an id; unknown ids give the registry's default (air for items). */
    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : fallback.get();
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(values).iterator();
    }
}
