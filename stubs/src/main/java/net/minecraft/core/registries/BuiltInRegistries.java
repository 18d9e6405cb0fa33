// Stand-in for Minecraft's built-in registries: the items come from the plain data file items.txt.
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(() -> BuiltInRegistries.air());
    private static Item air;

    static {
        // One item a line: id, tab, max stack size, tab, English name.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BuiltInRegistries.class.getResourceAsStream("/standin/items.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] cells = line.split("\t");
                Identifier id = Identifier.parse(cells[0]);
                Item item = ITEM.register(id, new Item(cells[2], Integer.parseInt(cells[1])));
                // Any item whose path is "air" becomes the default here, whatever its namespace,
                // while the game's item registry defaults to minecraft:air alone.
                if (id.getPath().equals("air")) air = item;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Item air() {
        return air;
    }

    private BuiltInRegistries() {}
}
