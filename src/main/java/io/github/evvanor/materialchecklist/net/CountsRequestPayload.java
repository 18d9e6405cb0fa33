/*
 * Asks the server for nearby counts of a project's items. The codec sends the project id, a list
 * of item ids and a flag named enderChest in that order, then rebuilds the record from them on
 * receipt.
 */
package io.github.evvanor.materialchecklist.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> Server: "what do I have nearby?" for one project's items. Only
 * ids ride along, and the list is capped here.
 */
public record CountsRequestPayload(String projectId,
                                   List<Identifier> items,
                                   boolean enderChest) implements CustomPacketPayload {

    public static final Type<CountsRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "counts_request"));

    /**
     * The item list is capped at NetLimits.ITEMS entries and the id at NetLimits.PROJECT_ID
     * characters. An oversized packet fails to decode rather than producing a record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CountsRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetLimits.PROJECT_ID), CountsRequestPayload::projectId,
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(NetLimits.ITEMS)), CountsRequestPayload::items,
            ByteBufCodecs.BOOL, CountsRequestPayload::enderChest,
            CountsRequestPayload::new);

    @Override
    public Type<CountsRequestPayload> type() {
        return TYPE;
    }
}
