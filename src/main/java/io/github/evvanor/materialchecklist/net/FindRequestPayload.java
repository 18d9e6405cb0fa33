/*
 * Sends a list of item ids and a search radius from client to server, encoded in that order.
 */
package io.github.evvanor.materialchecklist.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> Server: locate these items within the given radius. */
public record FindRequestPayload(List<Identifier> items, int radius) implements CustomPacketPayload {

    public static final Type<FindRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "find_request"));

    /**
     * The radius travels as a raw VAR_INT and this codec does not clamp it.
     * SearchRules.clampRadius maps any value onto the range 8 to 64, so a radius of 200 becomes
     * 64. The item list is capped at NetLimits.ITEMS.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FindRequestPayload> CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(NetLimits.ITEMS)), FindRequestPayload::items,
            ByteBufCodecs.VAR_INT, FindRequestPayload::radius,
            FindRequestPayload::new);

    @Override
    public Type<FindRequestPayload> type() {
        return TYPE;
    }
}
