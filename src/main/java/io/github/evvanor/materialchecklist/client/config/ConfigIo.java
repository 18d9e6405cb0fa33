/*
 * Keeps one lazily loaded ChecklistConfig in memory and writes it back as pretty-printed JSON in
 * the Fabric config directory. get loads it on the first call and returns the same object
 * afterwards, so callers edit it in place and call save to persist it. Both get and save are
 * synchronized on the class.
 */
package io.github.evvanor.materialchecklist.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.core.config.ChecklistConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Loads, saves and caches the client config as JSON at {@code config/materialchecklist.json}. */
public final class ConfigIo {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static ChecklistConfig config;

    private ConfigIo() {}

    /** The live config — every read and write goes through this single instance. */
    public static synchronized ChecklistConfig get() {
        if (config == null) {
            config = load();
        }
        return config;
    }

    public static synchronized void save() {
        if (config == null) {
            // Nothing to write if get was never called, so calling save before get leaves the file
            // untouched.
            return;
        }
        // clamp runs on the live instance before serialising, so whatever it adjusts is changed in
        // memory as well as on disk.
        config.clamp();
        try {
            Files.writeString(path(), GSON.toJson(config));
        } catch (IOException e) {
            MaterialChecklistMod.LOGGER.warn("Could not save materialchecklist.json", e);
        }
    }

    private static ChecklistConfig load() {
        Path file = path();
        if (Files.exists(file)) {
            try {
                ChecklistConfig loaded = GSON.fromJson(Files.readString(file), ChecklistConfig.class);
                // Gson returns null for an empty file. That case, a missing file and any read or
                // parse exception all fall back to fresh defaults, which reach disk only on the
                // next save.
                if (loaded != null) {
                    loaded.clamp();
                    return loaded;
                }
            } catch (Exception e) {
                // A broken config file falls back to the defaults.
                MaterialChecklistMod.LOGGER.warn("Could not read materialchecklist.json, using defaults", e);
            }
        }
        return new ChecklistConfig();
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("materialchecklist.json");
    }
}
