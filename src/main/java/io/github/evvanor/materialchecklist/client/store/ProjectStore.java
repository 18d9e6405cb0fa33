package io.github.evvanor.materialchecklist.client.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.core.list.Project;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All saved projects, persisted one JSON file each so a single bad file never
 * costs the rest, with one small file remembering which project was active.
 * Files are keyed by the project's stable id and renames rewrite in place, so
 * a project's file is never bound to its current name. A project that fails
 * to parse is skipped, so one bad file cannot lose the rest.
 */
public final class ProjectStore {

    /**
     * Every public method is synchronized, so lazy loading and all reads and writes of this shared
     * static state happen under one lock.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first call to ensureLoaded, which fills it once from disk; it is never
     * reloaded after that.
     */
    private static Map<String, Project> projects;
    private static String activeId;

    /** The remembered selection. */
    private record State(String activeProject) {
    }

    private ProjectStore() {
    }

    /** All projects, in a stable name order. */
    public static synchronized List<Project> all() {
        ensureLoaded();
        List<Project> out = new ArrayList<>(projects.values());
        // Compares lower-cased names with Locale.ROOT so the order does not depend on the player's
        // locale. The sort is stable, so equal names keep the map's order.
        out.sort(Comparator.comparing(p -> p.name().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** The active project, or empty when none is selected. */
    public static synchronized Optional<Project> active() {
        ensureLoaded();
        return Optional.ofNullable(activeId == null ? null : projects.get(activeId));
    }

    /** Selects the active project by id; an unknown or null id clears the selection. */
    public static synchronized void setActive(String id) {
        ensureLoaded();
        activeId = id != null && projects.containsKey(id) ? id : null;
        writeState();
    }

    /** Creates, writes and selects a new empty project. */
    public static synchronized Project create(String name) {
        ensureLoaded();
        Project project = new Project(UUID.randomUUID().toString(), name, List.of());
        // Save must come first: setActive only accepts ids already in the map, and would otherwise
        // clear the selection.
        save(project);
        setActive(project.id());
        return project;
    }

    /** Adds or updates a project and writes it to disk. */
    public static synchronized void save(Project project) {
        ensureLoaded();
        // The map is updated before the write, so a failed write still keeps the change for this
        // session. The failure is only logged.
        projects.put(project.id(), project);
        try {
            Files.createDirectories(dir());
            Files.writeString(fileFor(project.id()), GSON.toJson(project));
        } catch (IOException e) {
            MaterialChecklistMod.LOGGER.warn("Could not save list {}", project.name(), e);
        }
    }

    /** Removes a project from memory and disk. */
    public static synchronized void delete(String id) {
        ensureLoaded();
        projects.remove(id);
        try {
            Files.deleteIfExists(fileFor(id));
        } catch (IOException e) {
            MaterialChecklistMod.LOGGER.warn("Could not delete list file {}", id, e);
        }
        if (id.equals(activeId)) {
            // Deleting the active project selects the first remaining one in name order, or clears
            // the selection when none are left.
            setActive(projects.isEmpty() ? null : all().getFirst().id());
        }
    }

    private static void ensureLoaded() {
        if (projects != null) {
            return;
        }
        // The map is assigned before reading so read() can fill it. A failed directory listing
        // still counts as loaded, so it is not retried on every call.
        projects = new LinkedHashMap<>();
        Path dir = dir();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : files) {
                    read(file);
                }
            } catch (IOException e) {
                MaterialChecklistMod.LOGGER.warn("Could not list saved material lists", e);
            }
        }
        Path state = stateFile();
        if (Files.exists(state)) {
            try {
                State loaded = GSON.fromJson(Files.readString(state), State.class);
                activeId = loaded == null ? null : loaded.activeProject();
            } catch (Exception e) {
                MaterialChecklistMod.LOGGER.warn("Could not read {}", state, e);
            }
        }
        // A selection pointing at a missing project is no selection at all.
        if (activeId != null && !projects.containsKey(activeId)) {
            activeId = null;
        }
    }

    private static void read(Path file) {
        try {
            Project project = GSON.fromJson(Files.readString(file), Project.class);
            // A file without an id is skipped. If two files share an id, whichever the directory
            // stream yields last wins.
            if (project != null && project.id() != null) {
                projects.put(project.id(), project);
            }
        } catch (Exception e) {
            MaterialChecklistMod.LOGGER.warn("Skipping unreadable list file {}", file, e);
        }
    }

    private static void writeState() {
        try {
            Files.createDirectories(stateFile().getParent());
            Files.writeString(stateFile(), GSON.toJson(new State(activeId)));
        } catch (IOException e) {
            MaterialChecklistMod.LOGGER.warn("Could not save the active list", e);
        }
    }

    private static Path fileFor(String id) {
        // Every character other than an ASCII letter, digit or hyphen becomes an underscore. For
        // example, "a/b" maps to "a_b.json", and a UUID passes through unchanged.
        return dir().resolve(id.replaceAll("[^A-Za-z0-9-]", "_") + ".json");
    }

    /** The mod's own config directory. */
    public static Path baseDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("materialchecklist");
    }

    private static Path dir() {
        return baseDir().resolve("projects");
    }

    private static Path stateFile() {
        return baseDir().resolve("state.json");
    }
}
