/*
 * Finds loaded containers within a sphere around a point that hold any wanted item.
 * findContainersWithAny walks the chunks covering the radius, collectFromChunk tests each block
 * entity, and addHit records each position once with its squared distance. Results are sorted
 * nearest first and then cut down by SearchRules.truncate. The found set is an output that
 * collectWanted fills across all containers.
 */
package io.github.evvanor.materialchecklist.server;

import io.github.evvanor.materialchecklist.core.math.SearchGeometry;
import io.github.evvanor.materialchecklist.core.search.SearchRules;
import io.github.evvanor.materialchecklist.world.DoubleChests;
import io.github.evvanor.materialchecklist.world.StackCounter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class ContainerScanner {
    private ContainerScanner() {}

    public static List<BlockPos> findContainersWithAny(
            ServerLevel level, Vec3 origin, int radius, Set<Item> wanted, Set<Item> found) {
        List<Hit> hits = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();

        // Floored so negative coordinates land in the right block: -0.5 becomes -1, not 0.
        int originX = Mth.floor(origin.x);
        int originZ = Mth.floor(origin.z);
        int minChunkX = SearchGeometry.chunkMin(originX, radius);
        int maxChunkX = SearchGeometry.chunkMax(originX, radius);
        int minChunkZ = SearchGeometry.chunkMin(originZ, radius);
        int maxChunkZ = SearchGeometry.chunkMax(originZ, radius);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // Unloaded chunks are skipped rather than loaded, so only loaded containers can
                // match.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                collectFromChunk(chunk, origin, radius, wanted, found, hits, seen);
            }
        }

        // Sorting comes before truncation so the positions kept are the nearest.
        hits.sort(Comparator.comparingDouble(Hit::distanceSq));
        return SearchRules.truncate(hits.stream().map(Hit::pos).toList());
    }

    private static void collectFromChunk(
            LevelChunk chunk,
            Vec3 origin,
            int radius,
            Set<Item> wanted,
            Set<Item> found,
            List<Hit> hits,
            Set<BlockPos> seen) {
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
            BlockPos pos = entry.getKey();
            // The chunk range is a square; this sphere test trims its corners.
            if (!SearchGeometry.withinSphere(
                    pos.getX(), pos.getY(), pos.getZ(), origin.x, origin.y, origin.z, radius)) {
                continue;
            }
            BlockEntity blockEntity = entry.getValue();
            if (!(blockEntity instanceof Container container)) continue;
            // Skip sealed loot containers: their contents stay hidden until a player opens them.
            if (isUnopenedLootContainer(blockEntity)) continue;
            // A true result makes this container a hit; found is passed through to the counter.
            if (StackCounter.collectWanted(container, wanted, found)) {
                addHit(hits, seen, pos.immutable(), origin);
                // The partner half is added without its own sphere or item check so the whole
                // chest shows; seen stops it being added twice when its own entry is reached.
                BlockPos partner = DoubleChests.partnerOf(chunk, pos);
                if (partner != null) addHit(hits, seen, partner, origin);
            }
        }
    }

    private static void addHit(List<Hit> hits, Set<BlockPos> seen, BlockPos pos, Vec3 origin) {
        // HashSet.add returns false for a position already recorded, which keeps each hit unique.
        if (seen.add(pos)) {
            hits.add(new Hit(pos, pos.distToCenterSqr(origin)));
        }
    }

    /**
     * A container whose loot table is still set has not generated its loot yet, so its slots say
     * nothing about what it will hold.
     */
    public static boolean isUnopenedLootContainer(BlockEntity blockEntity) {
        return blockEntity instanceof RandomizableContainer randomizable
                && randomizable.getLootTable() != null;
    }

    /**
     * distanceSq is kept only to sort hits.
     */
    private record Hit(BlockPos pos, double distanceSq) {}
}
