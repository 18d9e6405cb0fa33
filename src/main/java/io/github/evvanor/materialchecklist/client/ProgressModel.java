package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;
import io.github.evvanor.materialchecklist.core.list.Progress;
import io.github.evvanor.materialchecklist.core.list.Project;
import io.github.evvanor.materialchecklist.net.CountsPayload;
import io.github.evvanor.materialchecklist.world.StackCounter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The live amounts: what the player carries, what the tracked chests hold, and what each one has
 * against the active project.
 *
 * <p>Two sources, kept apart on purpose. The <b>inventory</b> is counted locally every few ticks.
 * The <b>tracked</b> totals are counted by the server and arrive through {@link CountsPayload}.
 */
public final class ProgressModel {

    /**
     * At 20 ticks a second, this counts the inventory four times a second.
     */
    private static final int INVENTORY_EVERY_TICKS = 5;
    /**
     * Server counts are asked for at most once per 2000 ms unless refreshSoon is set.
     */
    private static final long SERVER_EVERY_MS = 2000;

    private static Map<String, Long> inventory = Map.of();
    private static Map<String, Long> stored = Map.of();
    /**
     * The project id the stored counts belong to. It is null before any project and after clear().
     */
    private static String storedFor;
    private static int storedContainers;

    private static long lastRequestMs;
    private static boolean refreshSoon;
    private static int tickCounter;

    // Derived per project; recomputed only when either changes.
    private static Progress progress;
    /**
     * Compared by identity, so a new Project instance recomputes even with the same id; null
     * forces recomputation.
     */
    private static Project progressFor;
    private static Set<String> missing = Set.of();

    private ProgressModel() {}

    /**
     * The inventory is counted even without a project or server mod, but server counts are
     * requested only when both are present.
     */
    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null) return;

        if (++tickCounter % INVENTORY_EVERY_TICKS == 0) {
            inventory = countInventory(player);
            progressFor = null; // force recomputation
        }

        Project project = ProjectStore.active().orElse(null);
        if (project == null || !ClientNet.serverHasMod()) return;

        // A project change drops the old counts at once, so they never show against the new list,
        // and asks for fresh ones without waiting out the throttle.
        if (!project.id().equals(storedFor)) {
            stored = Map.of();
            storedFor = project.id();
            storedContainers = 0;
            refreshSoon = true;
            // A new project: ask for its tracked containers.
            TrackedController.query(project);
        }

        long now = System.currentTimeMillis();
        // Counts are only requested while the HUD or a screen can show them.
        boolean wanted = ConfigIo.get().hudVisible || client.gui.screen() != null;
        // A pending refreshSoon stays set while nothing can show the counts and is sent once the
        // HUD or a screen appears.
        if (wanted && (refreshSoon || now - lastRequestMs >= SERVER_EVERY_MS)) {
            refreshSoon = false;
            lastRequestMs = now;
            ClientNet.requestCounts(project, ConfigIo.get().countEnderChest);
        }
    }

    public static void onCounts(CountsPayload payload) {
        if (!payload.projectId().equals(storedFor)) return; // a reply for something since replaced
        // Ids become strings to match the inventory keys.
        Map<String, Long> counts = new HashMap<>();
        for (Map.Entry<Identifier, Long> entry : payload.counts().entrySet()) {
            counts.put(entry.getKey().toString(), entry.getValue());
        }
        // Replaced wholesale; an item missing from the reply counts as 0 stored.
        stored = counts;
        storedContainers = payload.containers();
        progressFor = null;
    }

    /** Asks for fresh counts on the next tick rather than waiting out the throttle. */
    public static void refreshSoon() {
        refreshSoon = true;
    }

    // ---- queries ------------------------------------------------------------------------------

    public static Progress progress() {
        // Returns null when no project is active; nothing is missing then.
        Project project = ProjectStore.active().orElse(null);
        if (project == null) {
            progressFor = null;
            missing = Set.of();
            return null;
        }
        if (progress == null || progressFor != project) {
            progress = Progress.of(project.entries(), ProgressModel::have);
            progressFor = project;
            missing = progress.rows().stream()
                    .filter(row -> !row.done())
                    .map(row -> row.entry().itemId())
                    .collect(Collectors.toUnmodifiableSet());
        }
        return progress;
    }

    /** Everything reachable: carried now, or stored in a tracked container. */
    public static long have(String itemId) {
        // For example, 20 carried plus 44 stored gives 64.
        return inventory.getOrDefault(itemId, 0L) + stored.getOrDefault(itemId, 0L);
    }

    public static long inInventory(String itemId) {
        return inventory.getOrDefault(itemId, 0L);
    }

    public static long inStorage(String itemId) {
        return stored.getOrDefault(itemId, 0L);
    }

    public static int storedContainers() {
        return storedContainers;
    }

    /** Whether the stack's item is still missing from the active project. */
    public static boolean isMissing(ItemStack stack) {
        // An empty stack is never reported as missing.
        if (stack.isEmpty()) return false;
        progress(); // keep the missing set current
        return missing.contains(StackCounter.id(stack.getItem()));
    }

    /**
     * With storedFor null, the next tick treats the active project as new and queries it again.
     */
    public static void clear() {
        inventory = Map.of();
        stored = Map.of();
        storedFor = null;
        storedContainers = 0;
        progress = null;
        progressFor = null;
        missing = Set.of();
    }

    private static Map<String, Long> countInventory(LocalPlayer player) {
        Map<String, Long> counts = new HashMap<>();
        Inventory inv = player.getInventory();
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            StackCounter.add(inv.getItem(slot), counts);
        }
        // The stack held on the cursor is in no inventory slot, so it is counted separately.
        StackCounter.add(player.containerMenu.getCarried(), counts);
        return counts;
    }
}
