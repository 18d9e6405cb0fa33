// Stand-in for Fabric Loader's mod discovery: the mods found through fabric.mod.json on the class path.
package net.fabricmc.loader.impl.discovery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One mod: its id, its entrypoint class names by key ("main", "client") and its mixin config names. */
public record ModCandidate(String id, Map<String, List<String>> entrypoints, List<String> mixinConfigs) {
    public static final String METADATA_FILE = "fabric.mod.json";

    /** Every {@code fabric.mod.json} that {@code loader} can see, in class path order. */
    public static List<ModCandidate> discover(ClassLoader loader) {
        List<ModCandidate> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(METADATA_FILE))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(parse(JsonParser.parseReader(reader).getAsJsonObject()));
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Bad " + METADATA_FILE + " at " + url, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    static ModCandidate parse(JsonObject json) {
        String id = json.get("id").getAsString();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                // Each entrypoint must be a plain class-name string here; Fabric Loader also
                // accepts objects with a value and an adapter.
                entrypoints.put(entry.getKey(), strings(entry.getValue().getAsJsonArray()));
            }
        }
        // Mixin entries must be strings here too, whereas Fabric Loader also accepts objects
        // naming a config and an environment.
        List<String> mixins = json.has("mixins") ? strings(json.getAsJsonArray("mixins")) : List.of();
        return new ModCandidate(id, entrypoints, mixins);
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement element : array) {
            out.add(element.getAsString());
        }
        return List.copyOf(out);
    }
}
