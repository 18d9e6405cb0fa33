/*
 * Carries only a project id from client to server to request that project's tracked list.
 * TrackedListPayload names its reply form with outcome QUERY.
 */
package io.github.evvanor.materialchecklist.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> Server: "show me the current tracked list for this project". */
public record TrackedQueryPayload(String projectId) implements CustomPacketPayload {

    public static final Type<TrackedQueryPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("materialchecklist", "tracked_query"));

    /**
     * A one-field composite: the id is written as UTF-8 under the NetLimits.PROJECT_ID cap and
     * decoded straight into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackedQueryPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetLimits.PROJECT_ID), TrackedQueryPayload::projectId,
            TrackedQueryPayload::new);

    @Override
    public Type<TrackedQueryPayload> type() {
        return TYPE;
    }
}
