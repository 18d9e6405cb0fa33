package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.core.list.Progress;
import io.github.evvanor.materialchecklist.core.search.HighlightState;
import io.github.evvanor.materialchecklist.net.FindResultPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Finds where the current list is stored nearby and draws boxes there.
 *
 * <p>The client sends the server the list of items still missing plus a radius, and receives
 * back the positions of containers holding them.
 */
public final class FindController {

    private FindController() {}

    /** The active highlight. Boxes are never drawn for other worlds or after they have faded. */
    private static HighlightState state = HighlightState.EMPTY;

    /** The items the server reported finding, for the status line. */
    private static Set<String> foundItems = Set.of();

    /**
     * Radius of the last request. The "none found" message reports this value, not the current
     * config, which may have changed since.
     */
    private static int pendingRadius;

    /**
     * Sends nothing unless the server has the mod, a list with entries is active and something on
     * it is still missing.
     */
    public static void find(Minecraft client) {
        if (!ClientNet.serverHasMod()) {
            Hud.say(client, Component.translatable("materialchecklist.status.no_server_mod"));
            return;
        }
        Progress progress = ProgressModel.progress();
        if (progress == null || progress.total() == 0) {
            Hud.say(client, Component.translatable("materialchecklist.status.no_list"));
            return;
        }
        // Only what we still lack can be worth opening a chest for.
        List<Identifier> missing = progress.rows().stream()
                .filter(row -> !row.done())
                .map(row -> Identifier.tryParse(row.entry().itemId()))
                .filter(id -> id != null)
                .toList();
        // Ids that fail to parse are dropped, so a list whose only missing ids are unparsable also
        // stops here.
        if (missing.isEmpty()) {
            Hud.say(client, Component.translatable("materialchecklist.find.nothing_missing"));
            return;
        }
        pendingRadius = ConfigIo.get().radius;
        ClientNet.find(missing, pendingRadius);
    }

    /**
     * Each result replaces the previous highlight and found set entirely.
     */
    public static void onResults(Minecraft client, FindResultPayload payload) {
        // Without a world there is nowhere to draw the boxes.
        if (client.level == null) return;

        Set<String> found = new HashSet<>();
        payload.found().forEach(id -> found.add(id.toString()));
        foundItems = Set.copyOf(found);

        // An empty result clears any earlier boxes rather than leaving them up.
        if (payload.positions().isEmpty()) {
            state = HighlightState.EMPTY;
            Hud.say(client, Component.translatable("materialchecklist.find.none", pendingRadius));
            return;
        }
        // Boxes are tagged with the current dimension and start time so they fade after the
        // configured lifetime. The count is of boxes, so a double chest counts once.
        state = Boxes.of(client, payload.positions(), Boxes.dimensionKey(client), System.currentTimeMillis(),
                ConfigIo.get().highlightLifetimeMs());
        Hud.say(client, Component.translatable("materialchecklist.find.found", state.count(), found.size()));
    }

    public static HighlightState state() {
        return state;
    }

    /** Whether this list item was found nearby and its highlight is still showing here. */
    public static boolean foundNearby(Minecraft client, String itemId) {
        // The item must be in the last result and its boxes must still be visible in this
        // dimension.
        return foundItems.contains(itemId) && state.visibleIn(Boxes.dimensionKey(client), System.currentTimeMillis());
    }

    public static void clear() {
        state = HighlightState.EMPTY;
        foundItems = Set.of();
    }
}
