/*
 * Checks the StreamCodec of several network payloads. Each value is encoded into a fresh
 * RegistryFriendlyByteBuf over an unpooled Netty buffer and decoded from the same buffer. Values
 * within the limits must come back equal. Values one past a NetLimits bound, or 513 positions in a
 * FindResultPayload, must make the round trip throw.
 */
package io.github.evvanor.materialchecklist.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final Identifier STONE = Identifier.withDefaultNamespace("stone");

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        return codec.decode(buf);
    }

    private static <T> void refused(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // Any RuntimeException passes, whether encode or decode throws it.
        assertThrows(RuntimeException.class, () -> roundTrip(codec, value));
    }

    @Test
    void roundTripsEveryField() {
        // 5,000,000,000 does not fit in an int, so the count must travel as a long. Negative
        // coordinates, z 30,000,000 and -3 must also survive.
        CountsPayload counts = new CountsPayload("p", Map.of(STONE, 5_000_000_000L), 3);
        assertEquals(counts, roundTrip(CountsPayload.CODEC, counts));
        TrackedListPayload list = new TrackedListPayload("p",
                List.of(new TrackedListPayload.Spot("minecraft:the_nether", new BlockPos(-5, -60, 30_000_000))), 9);
        assertEquals(list, roundTrip(TrackedListPayload.CODEC, list));
        FindRequestPayload find = new FindRequestPayload(List.of(STONE), -3);
        assertEquals(find, roundTrip(FindRequestPayload.CODEC, find));
    }

    @Test
    void refusesValuesPastTheLimits() {
        // The strings and lists below are one past their NetLimits bound.
        String longId = "x".repeat(NetLimits.PROJECT_ID + 1);
        refused(TrackedQueryPayload.CODEC, new TrackedQueryPayload(longId));
        refused(CountsRequestPayload.CODEC,
                new CountsRequestPayload("p", Collections.nCopies(NetLimits.ITEMS + 1, STONE), false));
        refused(FindResultPayload.CODEC,
                new FindResultPayload(Collections.nCopies(513, BlockPos.of(0)), List.of()));
        refused(TrackedListPayload.CODEC, new TrackedListPayload("p",
                List.of(new TrackedListPayload.Spot("d".repeat(NetLimits.DIMENSION + 1), BlockPos.of(0))), 0));
    }
}
