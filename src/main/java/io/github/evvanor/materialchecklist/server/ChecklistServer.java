/*
 * Handles the server side of the checklist's network requests: toggling tracked containers,
 * listing them, totalling item counts across them and searching nearby containers for wanted
 * items. Three maps keyed by player UUID hold the server tick of each player's last accepted
 * toggle, counts or find request, and allowed or SearchRules decides whether a new one goes ahead.
 * Tracked positions live in TrackedStore, and a change to them is followed by markDirty so the
 * store writes them out later. Toggle replies, and counts replies whenever the spot count changed,
 * end with sendTracked pushing the player's current list.
 */
package io.github.evvanor.materialchecklist.server;

import io.github.evvanor.materialchecklist.core.search.SearchRules;
import io.github.evvanor.materialchecklist.core.track.TrackedSpots;
import io.github.evvanor.materialchecklist.net.CountsPayload;
import io.github.evvanor.materialchecklist.net.CountsRequestPayload;
import io.github.evvanor.materialchecklist.net.FindRequestPayload;
import io.github.evvanor.materialchecklist.net.FindResultPayload;
import io.github.evvanor.materialchecklist.net.TrackTogglePayload;
import io.github.evvanor.materialchecklist.net.TrackedListPayload;
import io.github.evvanor.materialchecklist.net.TrackedQueryPayload;
import io.github.evvanor.materialchecklist.world.DoubleChests;
import io.github.evvanor.materialchecklist.world.StackCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class ChecklistServer {
    /**
     * Compared squared against the distance from the eyes to the block center, so 8.0 becomes a
     * limit of 64.0.
     */
    private static final double TRACK_REACH = 8.0;
    /**
     * Cooldowns are in server ticks; a request arriving too soon is dropped with no reply at all.
     */
    private static final int TRACK_COOLDOWN_TICKS = 4;
    private static final int COUNTS_COOLDOWN_TICKS = 10;

    /**
     * One map per request kind, so a toggle does not delay a counts or find request.
     */
    private static final Map<UUID, Long> LAST_FIND = new HashMap<>();
    private static final Map<UUID, Long> LAST_TRACK = new HashMap<>();
    private static final Map<UUID, Long> LAST_COUNTS = new HashMap<>();

    private ChecklistServer() {}

    /**
     * Unless the cooldown drops it, always answers with the tracked list plus an outcome code,
     * including TOO_FAR and NOT_A_CONTAINER.
     */
    public static void onToggle(ServerPlayer player, TrackTogglePayload payload) {
        if (!allowed(LAST_TRACK, player, TRACK_COOLDOWN_TICKS)) return;

        ServerLevel level = player.level();
        BlockPos pos = payload.pos();
        int outcome;
        // Reach is tested before the block, so a distant chest reports TOO_FAR; eyes 9 blocks from
        // the center give 81 > 64.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > TRACK_REACH * TRACK_REACH) {
            outcome = TrackedListPayload.TOO_FAR;
        } else if (!(level.getBlockEntity(pos) instanceof Container)) {
            outcome = TrackedListPayload.NOT_A_CONTAINER;
        } else {
            // Both halves of a double chest form one unit, so toggling either half tracks or
            // untracks the whole chest.
            List<TrackedSpots.Spot> unit = new ArrayList<>();
            unit.add(spot(level, pos));
            BlockPos partner = DoubleChests.partnerOf(level, pos);
            if (partner != null) unit.add(spot(level, partner));

            TrackedSpots.Result result =
                    TrackedStore.spots().toggle(player.getStringUUID(), payload.projectId(), unit);
            // Marked dirty for every toggle result, FULL included.
            TrackedStore.markDirty();
            // An exhaustive switch with no default, so a new Result constant stops this compiling
            // until it is mapped here.
            outcome = switch (result) {
                case ADDED -> TrackedListPayload.ADDED;
                case REMOVED -> TrackedListPayload.REMOVED;
                case FULL -> TrackedListPayload.FULL;
            };
        }
        sendTracked(player, payload.projectId(), outcome);
    }

    /**
     * Read-only and without a cooldown; the QUERY outcome tells the client nothing changed.
     */
    public static void onQuery(ServerPlayer player, TrackedQueryPayload payload) {
        sendTracked(player, payload.projectId(), TrackedListPayload.QUERY);
    }

    public static void onCounts(ServerPlayer player, CountsRequestPayload payload) {
        if (!allowed(LAST_COUNTS, player, COUNTS_COOLDOWN_TICKS)) return;

        MinecraftServer server = player.level().getServer();
        TrackedSpots spots = TrackedStore.spots();
        String owner = player.getStringUUID();
        // Sizes are compared after totals runs; a difference means spots were removed while
        // counting, so the store is marked dirty and the client gets a fresh list at the end.
        int before = spots.spots(owner, payload.projectId()).size();

        // Copied into a HashMap so the ender chest counts can be merged in whatever map totals
        // returns.
        Map<String, Long> totals = new HashMap<>(spots.totals(
                owner, payload.projectId(), spot -> read(server, spot)));

        int remaining = spots.spots(owner, payload.projectId()).size();
        if (remaining != before) TrackedStore.markDirty();

        if (payload.enderChest()) {
            // Ender chest counts add to the chest totals, e.g. 10 in chests plus 5 here gives 15.
            StackCounter.count(player.getEnderChestInventory())
                    .forEach((item, n) -> totals.merge(item, n, Long::sum));
        }

        Map<Identifier, Long> reply = new HashMap<>();
        // Totals are keyed by the identifier's string form; items with no count or zero are left
        // out rather than sent as 0.
        for (Identifier id : payload.items()) {
            Long n = totals.get(id.toString());
            if (n != null && n > 0) reply.put(id, n);
        }
        ServerPlayNetworking.send(player,
                new CountsPayload(payload.projectId(), reply, remaining));
        if (remaining != before) sendTracked(player, payload.projectId(), TrackedListPayload.QUERY);
    }

    /**
     * Searches loaded containers around the player's eyes for any requested item and replies with
     * their positions and which items turned up.
     */
    public static void onFind(ServerPlayer player, FindRequestPayload payload) {
        long now = tick(player);
        // The tick is recorded only when the search goes ahead.
        long last = LAST_FIND.getOrDefault(player.getUUID(), SearchRules.NEVER_REQUESTED);
        if (!SearchRules.cooldownOk(last, now)) return;
        LAST_FIND.put(player.getUUID(), now);

        Set<Item> wanted = new HashSet<>();
        for (Identifier id : payload.items()) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            // Identifiers resolving to air are dropped; if none remain no scan runs and an empty
            // result is sent.
            if (item != Items.AIR) wanted.add(item);
        }

        Set<Item> found = new HashSet<>();
        // The scanner fills found as a second output while returning the hit positions.
        List<BlockPos> hits = wanted.isEmpty()
                ? List.of()
                : ContainerScanner.findContainersWithAny(
                player.level(),
                player.getEyePosition(),
                SearchRules.clampRadius(payload.radius()),
                wanted,
                found);
        List<Identifier> foundIds = found.stream().map(BuiltInRegistries.ITEM::getKey).toList();
        ServerPlayNetworking.send(player, new FindResultPayload(hits, foundIds));
    }

    /**
     * Removes the player's entries from all three cooldown maps, so a returning player starts with
     * no cooldown.
     */
    public static void forget(ServerPlayer player) {
        LAST_FIND.remove(player.getUUID());
        LAST_TRACK.remove(player.getUUID());
        LAST_COUNTS.remove(player.getUUID());
    }

    private static void sendTracked(ServerPlayer player, String projectId, int outcome) {
        List<TrackedListPayload.Spot> out = new ArrayList<>();
        for (TrackedSpots.Spot spot :
                TrackedStore.spots().orderedSpots(player.getStringUUID(), projectId)) {
            // Turns the packed long position back into a BlockPos for the payload.
            out.add(new TrackedListPayload.Spot(spot.dimension(), BlockPos.of(spot.pos())));
        }
        ServerPlayNetworking.send(player, new TrackedListPayload(projectId, out, outcome));
    }

    /**
     * Resolves a spot without loading anything: an unknown dimension, no server or an unloaded
     * chunk give UNLOADED, while a loaded position without a container gives GONE.
     */
    private static TrackedSpots.Contents read(MinecraftServer server, TrackedSpots.Spot spot) {
        Identifier dim = Identifier.tryParse(spot.dimension());
        ServerLevel level =
                dim == null || server == null
                        ? null
                        : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (level == null) return TrackedSpots.Contents.UNLOADED;

        BlockPos pos = BlockPos.of(spot.pos());
        // getChunkNow returns only an already loaded chunk; the shift converts block to chunk
        // coordinates, e.g. x = 17 gives 1 and x = -1 gives -1.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return TrackedSpots.Contents.UNLOADED;

        BlockEntity be = chunk.getBlockEntities().get(pos);
        if (!(be instanceof Container container)) return TrackedSpots.Contents.GONE;

        // Same rule as the search: a sealed random-loot container reports nothing
        // until it's first opened.
        if (ContainerScanner.isUnopenedLootContainer(be)) {
            return TrackedSpots.Contents.live(Map.of());
        }

        return TrackedSpots.Contents.live(StackCounter.count(container));
    }

    private static TrackedSpots.Spot spot(Level level, BlockPos pos) {
        // Stores the dimension as its identifier string and the position packed into a long, the
        // form read decodes with Identifier.tryParse and BlockPos.of.
        return new TrackedSpots.Spot(level.dimension().identifier().toString(), pos.asLong());
    }

    /**
     * Only accepted requests update the stamp, so repeated tries do not extend the wait: accepted
     * at 100 with cooldown 4, requests at 101 to 103 fail and 104 passes. A stamp later than now
     * is ignored, so a lower tick count cannot lock a player out.
     */
    private static boolean allowed(Map<UUID, Long> last, ServerPlayer player, int cooldown) {
        long now = tick(player);
        Long previous = last.get(player.getUUID());
        if (previous != null && now >= previous && now - previous < cooldown) return false;
        last.put(player.getUUID(), now);
        return true;
    }

    private static long tick(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // 0 when the level has no server.
        return server == null ? 0L : server.getTickCount();
    }
}
