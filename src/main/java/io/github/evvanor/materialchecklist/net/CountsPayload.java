/*
 * Carries one project's nearby item totals from server to client as three fields: a project id, a
 * map from item id to count, and a container count. The codec writes and reads them in that order.
 */
package io.github.evvanor.materialchecklist.net;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: nearby item totals for one project, plus a container
 * count. Counts travel as VAR_LONGs, one entry per distinct item.
 */
public record CountsPayload(String projectId,
                            Map<Identifier, Long> counts,
                            int containers) implements CustomPacketPayload {

    public static final Type<CountsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "counts"));

    /**
     * The field order here is the wire order. Decoding rejects a project id longer than
     * NetLimits.PROJECT_ID or a map with more than NetLimits.ITEMS entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CountsPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetLimits.PROJECT_ID), CountsPayload::projectId,
            ByteBufCodecs.map(HashMap::new, Identifier.STREAM_CODEC,
                    ByteBufCodecs.VAR_LONG, NetLimits.ITEMS), CountsPayload::counts,
            ByteBufCodecs.VAR_INT, CountsPayload::containers,
            CountsPayload::new);

    @Override
    public Type<CountsPayload> type() {
        return TYPE;
    }
}
