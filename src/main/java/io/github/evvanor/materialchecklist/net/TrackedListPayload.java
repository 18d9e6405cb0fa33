package io.github.evvanor.materialchecklist.net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: the complete tracked position list for a project, after a
 * toggle and as the reply to a query.
 *
 * <p>The list is the information, with {@code outcome} as feedback on what the
 * request did.
 */
public record TrackedListPayload(String projectId,
                                 List<Spot> spots,
                                 int outcome) implements CustomPacketPayload {

    /** Spot in wire form: dimension key + position. */
    public record Spot(String dimension, BlockPos pos) {
        /**
         * A dimension key longer than 128 chars fails the codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Spot> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(NetLimits.DIMENSION), Spot::dimension,
                BlockPos.STREAM_CODEC, Spot::pos,
                Spot::new);
    }

    /** Reply to a query: no toggle happened. */
    public static final int QUERY = 0;
    public static final int ADDED = 1;
    public static final int REMOVED = 2;
    /** Cap reached. */
    public static final int FULL = 3;
    public static final int NOT_A_CONTAINER = 4;
    public static final int TOO_FAR = 5;

    public static final Type<TrackedListPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "tracked_list"));

    /**
     * The 1024 cap on spots sits well above the 256-per-project store cap. The outcome is a raw
     * VAR_INT, so an unknown code passes through undecoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackedListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetLimits.PROJECT_ID), TrackedListPayload::projectId,
            Spot.CODEC.apply(ByteBufCodecs.list(NetLimits.ITEMS)), TrackedListPayload::spots,
            ByteBufCodecs.VAR_INT, TrackedListPayload::outcome,
            TrackedListPayload::new);

    @Override
    public Type<TrackedListPayload> type() {
        return TYPE;
    }
}
