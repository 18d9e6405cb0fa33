/*
 * Keeps the server's tracked-container data in memory and persists it as JSON in the world's data
 * folder. load resets the state and reads the file, markDirty starts a countdown that tick
 * advances one step per call, and save writes when it reaches zero. unload saves and resets, and a
 * null file turns every save into a no-op.
 */
package io.github.evvanor.materialchecklist.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class TrackedStore {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String FILE = "materialchecklist-tracked.json";

    /** Coalesce change bursts into one write. */
    private static final int SAVE_DELAY_TICKS = 100;

    private static TrackedSpots spots = new TrackedSpots();
    private static Path file;
    /**
     * -1 means nothing to save; a positive value is the number of tick calls left before saving.
     */
    private static int dirtyTicks = -1;

    private TrackedStore() {}

    public static TrackedSpots spots() {
        return spots;
    }

    public static void markDirty() {
        // The countdown starts only when clean, so later changes do not postpone it: dirty at t
        // and again at t+50 still saves at t+100.
        if (dirtyTicks < 0) dirtyTicks = SAVE_DELAY_TICKS;
    }

    public static void load(MinecraftServer server) {
        file = server.getWorldPath(LevelResource.DATA).resolve(FILE);
        spots = new TrackedSpots();
        dirtyTicks = -1;
        if (!Files.exists(file)) return;
        try {
            spots = TrackedSpots.fromSaved(
                    GSON.fromJson(Files.readString(file), TrackedSpots.Saved.class));
        } catch (Exception e) {
            MaterialChecklistMod.LOGGER.warn(
                    "Could not read {}, starting with no tracked containers", file, e);
            // Set aside, so that the next save does not overwrite what could not be read.
            try {
                // If the move fails, file becomes null so nothing this session is written over the
                // unreadable file.
                Files.move(file, file.resolveSibling(FILE + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveFailed) {
                file = null;
            }
        }
    }

    public static void tick() {
        if (dirtyTicks > 0 && --dirtyTicks == 0) save();
    }

    public static void save() {
        // Reset before writing, so a failed write is not retried until the next markDirty.
        dirtyTicks = -1;
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            // Write then rename so a crash mid-write can't truncate the file.
            Path partial = file.resolveSibling(FILE + ".tmp");
            Files.writeString(partial, GSON.toJson(spots.toSaved()));
            // The rename replaces the old file only once the new contents are fully written.
            Files.move(partial, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            MaterialChecklistMod.LOGGER.warn("Could not save {}", file, e);
        }
    }

    public static void unload() {
        // Saved before file is cleared; afterwards markDirty and tick still run but save returns
        // without writing.
        save();
        file = null;
        spots = new TrackedSpots();
    }
}
