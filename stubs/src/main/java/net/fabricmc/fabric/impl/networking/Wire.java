// Stand-in for the play connection between the stand-in client and its integrated server: each
// payload is encoded by its registered codec to bytes, and decoded on the other side, where its
// receiver runs on that side's next tick.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Wire {
    private record Packet(Identifier type, byte[] bytes) {}

    private static final Queue<Packet> TO_SERVER = new ConcurrentLinkedQueue<>();
    private static final Queue<Packet> TO_CLIENT = new ConcurrentLinkedQueue<>();
    private static MinecraftServer server;

    private Wire() {}

    /** Joins the client to {@code server}, or leaves with null; queued bytes are dropped. */
    public static void connect(MinecraftServer connected) {
        server = connected;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    /** A server announces the channels it has receivers for; one without the mod announces none. */
    public static boolean serverAccepts(Identifier type) {
        MinecraftServer s = server;
        return s != null && s.isModded() && ServerPlayNetworking.receiver(type) != null;
    }

    public static void toServer(CustomPacketPayload payload) {
        TO_SERVER.add(encode(PayloadTypeRegistry.serverboundPlay(), payload));
    }

    public static void toClient(CustomPacketPayload payload) {
        TO_CLIENT.add(encode(PayloadTypeRegistry.clientboundPlay(), payload));
    }

    private static Packet encode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        Identifier type = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = registry.codec(type);
        if (codec == null) throw new IllegalArgumentException("No codec registered for payload " + type);
        // The payload buffer is a view with its own indices: what was written is read from the view.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return new Packet(type, out);
    }

    private static CustomPacketPayload decode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, Packet packet) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = registry.codec(packet.type());
        return codec == null ? null : codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.bytes())));
    }

    /** Hands every payload that reached the server to its receiver (a server without the mod drops them). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToServer(MinecraftServer target) {
        Packet packet;
        while ((packet = TO_SERVER.poll()) != null) {
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.receiver(packet.type());
            ServerPlayer player = target.getPlayer();
            if (!target.isModded() || handler == null || player == null) continue;
            CustomPacketPayload payload = decode(PayloadTypeRegistry.serverboundPlay(), packet);
            if (payload == null) continue;
            handler.receive(payload, new ServerPlayNetworking.Context() {
                @Override
                public ServerPlayer player() {
                    return player;
                }

                @Override
                public MinecraftServer server() {
                    return target;
                }
            });
        }
    }

    /** Hands every payload that reached the client to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverToClient(Minecraft client) {
        Packet packet;
        while ((packet = TO_CLIENT.poll()) != null) {
            ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiver(packet.type());
            CustomPacketPayload payload = handler == null ? null : decode(PayloadTypeRegistry.clientboundPlay(), packet);
            if (payload == null) continue;
            handler.receive(payload, new ClientPlayNetworking.Context() {
                @Override
                public Minecraft client() {
                    return client;
                }

                @Override
                public LocalPlayer player() {
                    return client.player;
                }
            });
        }
    }
}
