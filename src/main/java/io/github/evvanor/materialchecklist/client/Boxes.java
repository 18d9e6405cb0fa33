package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.core.math.BlockPosL;
import io.github.evvanor.materialchecklist.core.search.HighlightState;
import io.github.evvanor.materialchecklist.world.DoubleChests;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Turns "draw a box around every one of these positions" into boxes for the highlight.
 *
 * <p>{@linkplain DoubleChests Double chests} are folded together: the two blocks of one container
 * read as one chest, not two, so they share a single box. Every other position gets its own box.
 */
public final class Boxes {

    private Boxes() {}

    /**
     * Positions are consumed in input order, and a duplicated position yields only one box. For
     * example, chest halves at (10,64,5) and (11,64,5) become one box with min (10,64,5) and max
     * (11,64,5).
     */
    public static HighlightState of(Minecraft client, List<BlockPos> positions, String dimensionKey,
                                    long nowMs, long lifetimeMs) {
        // Positions not yet placed in a box; the set also collapses duplicates.
        Set<BlockPos> unclaimed = new LinkedHashSet<>(positions);
        List<Long> mins = new ArrayList<>();
        List<Long> maxs = new ArrayList<>();

        for (BlockPos pos : positions) {
            // Skips a position already claimed as an earlier one's partner, and any repeat.
            if (!unclaimed.remove(pos)) continue;

            // Without a loaded level no partner is looked up, so every position gets its own box.
            BlockPos partner = client.level == null ? null : DoubleChests.partnerOf(client.level, pos);
            // The halves are merged only when the partner is in the list too and not yet claimed;
            // otherwise this half is boxed alone.
            if (partner != null && unclaimed.remove(partner)) {
                mins.add(BlockPosL.pack(Math.min(pos.getX(), partner.getX()),
                        Math.min(pos.getY(), partner.getY()), Math.min(pos.getZ(), partner.getZ())));
                maxs.add(BlockPosL.pack(Math.max(pos.getX(), partner.getX()),
                        Math.max(pos.getY(), partner.getY()), Math.max(pos.getZ(), partner.getZ())));
            } else {
                // A single block: min and max are the same packed position.
                long packed = BlockPosL.pack(pos.getX(), pos.getY(), pos.getZ());
                mins.add(packed);
                maxs.add(packed);
            }
        }
        return new HighlightState(toArray(mins), toArray(maxs), dimensionKey, nowMs, lifetimeMs);
    }

    /**
     * Returns an empty string when no level is loaded.
     */
    public static String dimensionKey(Minecraft client) {
        return client.level == null ? "" : client.level.dimension().identifier().toString();
    }

    private static long[] toArray(List<Long> values) {
        long[] out = new long[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = values.get(i);
        return out;
    }
}
