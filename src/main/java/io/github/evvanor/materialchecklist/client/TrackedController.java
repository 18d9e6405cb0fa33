/*
 * Keeps a client copy of the tracked container positions for the active list and turns them into a
 * per-dimension world overlay. query and toggle send requests through ClientNet, while replies
 * arrive in onList, which replaces spots only when they belong to the active list. state caches
 * one HighlightState keyed by dimension. Every path that replaces spots also nulls stateDimension,
 * so the next state call rebuilds the overlay from the new list.
 */
package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;
import io.github.evvanor.materialchecklist.core.list.Project;
import io.github.evvanor.materialchecklist.core.search.HighlightState;
import io.github.evvanor.materialchecklist.net.TrackedListPayload;
import io.github.evvanor.materialchecklist.net.TrackedListPayload.Spot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Client-side mirror of this player's tracked containers, rebuilt from each server
 * {@link TrackedListPayload}, plus the world-overlay state it feeds.
 */
public final class TrackedController {
    private static final long FOREVER = Long.MAX_VALUE;

    private static String projectId;
    private static List<Spot> spots = List.of();
    private static HighlightState state = HighlightState.EMPTY;
    /**
     * Dimension the cached state was built for. Null marks the cache stale: no dimension key
     * equals null, so state() rebuilds on its next call.
     */
    private static String stateDimension;

    private TrackedController() {}

    /** Take a fresh read of the active list's tracked containers. */
    public static void query(Project project) {
        projectId = project.id();
        // Cleared before the request goes out, so isTracked reports false and count reports zero
        // until the reply reaches onList.
        spots = List.of();
        state = HighlightState.EMPTY;
        stateDimension = null;
        ClientNet.queryTracked(project);
    }

    /** Toggle tracking of whatever container the player is looking at. */
    public static void toggleLookedAt(Minecraft client) {
        // Needs a block hit whose block entity is a Container. A miss, an entity hit or a null
        // level all end with the same hint message.
        if (!(client.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || client.level == null
                || !(client.level.getBlockEntity(hit.getBlockPos()) instanceof Container)) {
            Hud.say(client, Component.translatable("materialchecklist.track.look_at_container"));
            return;
        }
        toggle(client, hit.getBlockPos());
    }

    /** Ask the server to toggle tracking of {@code pos} for the active list. */
    public static void toggle(Minecraft client, BlockPos pos) {
        if (!ClientNet.serverHasMod()) {
            Hud.say(client, Component.translatable("materialchecklist.status.no_server_mod"));
            return;
        }
        Project project = ProjectStore.active().orElse(null);
        if (project == null) {
            Hud.say(client, Component.translatable("materialchecklist.status.no_list"));
            return;
        }
        // Nothing changes locally here; the new list is installed only when onList receives it.
        ClientNet.toggleTrack(project, pos);
    }

    /** Install a tracked list the server just sent and surface any outcome message. */
    public static void onList(Minecraft client, TrackedListPayload payload) {
        Project project = ProjectStore.active().orElse(null);
        // Drops payloads for any list other than the active one, for example a reply that arrives
        // after the player switched lists.
        if (project == null || !project.id().equals(payload.projectId())) {
            return;
        }
        projectId = payload.projectId();
        spots = List.copyOf(payload.spots());
        // The old state object is kept but marked stale, so the next state call rebuilds it from
        // the new spots.
        stateDimension = null;
        ProgressModel.refreshSoon();

        // Unrecognised outcome codes map to null and show no message, but the list above is still
        // installed.
        String key = switch (payload.outcome()) {
            case TrackedListPayload.ADDED -> "materialchecklist.track.added";
            case TrackedListPayload.REMOVED -> "materialchecklist.track.removed";
            case TrackedListPayload.FULL -> "materialchecklist.track.full";
            case TrackedListPayload.NOT_A_CONTAINER -> "materialchecklist.track.look_at_container";
            case TrackedListPayload.TOO_FAR -> "materialchecklist.track.too_far";
            default -> null;
        };
        if (key != null) {
            Hud.say(client, Component.translatable(key, project.name()));
        }
    }

    /** The cached overlay for the player's current dimension. */
    public static HighlightState state(Minecraft client) {
        String dimension = Boxes.dimensionKey(client);
        // Rebuilds only when the dimension changed or the cache was marked stale. With spots in
        // two dimensions, the overlay holds just those whose dimension key matches the player's
        // current one.
        if (!dimension.equals(stateDimension)) {
            List<BlockPos> here = new ArrayList<>();
            for (Spot spot : spots) {
                if (spot.dimension().equals(dimension)) {
                    here.add(spot.pos());
                }
            }
            state = Boxes.of(client, here, dimension, 0L, FOREVER);
            stateDimension = dimension;
        }
        return state;
    }

    /** Whether {@code pos} is a tracked container in the current dimension. */
    public static boolean isTracked(Minecraft client, BlockPos pos) {
        String dimension = Boxes.dimensionKey(client);
        for (Spot spot : spots) {
            // Both position and dimension must match, so the same coordinates tracked in another
            // dimension do not count.
            if (spot.pos().equals(pos) && spot.dimension().equals(dimension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts spots across every dimension, not just the current one.
     */
    public static int count() {
        return spots.size();
    }

    /** Forget the mirrored list. */
    public static void clear() {
        projectId = null;
        spots = List.of();
        state = HighlightState.EMPTY;
        stateDimension = null;
    }
}
