/*
 * Asks the server to toggle tracking of one container for a project, sending the project id and
 * then the block position.
 */
package io.github.evvanor.materialchecklist.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> Server: toggle tracking of the container at {@code pos} for project
 * {@code projectId}.
 */
public record TrackTogglePayload(String projectId, BlockPos pos) implements CustomPacketPayload {

    public static final Type<TrackTogglePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "track_toggle"));

    /**
     * The position is encoded with BlockPos.STREAM_CODEC and the project id is capped at
     * NetLimits.PROJECT_ID. A TrackedListPayload's outcome codes report what the toggle did, for
     * example ADDED, REMOVED or FULL.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackTogglePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetLimits.PROJECT_ID), TrackTogglePayload::projectId,
            BlockPos.STREAM_CODEC, TrackTogglePayload::pos,
            TrackTogglePayload::new);

    @Override
    public Type<TrackTogglePayload> type() {
        return TYPE;
    }
}
