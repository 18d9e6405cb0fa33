package io.github.evvanor.materialchecklist.net;

import io.github.evvanor.materialchecklist.core.search.SearchRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: positions where items were found, and the ids that were
 * found. Empty positions mean "nothing within range".
 */
public record FindResultPayload(List<BlockPos> positions,
                                List<Identifier> found) implements CustomPacketPayload {

    public static final Type<FindResultPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "find_result"));

    /**
     * The position cap is SearchRules.MAX_RESULTS, the most a search returns; a longer list fails
     * to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FindResultPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(SearchRules.MAX_RESULTS)), FindResultPayload::positions,
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(NetLimits.ITEMS)), FindResultPayload::found,
            FindResultPayload::new);

    @Override
    public Type<FindResultPayload> type() {
        return TYPE;
    }
}
