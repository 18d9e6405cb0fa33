// Stand-in for Minecraft's client-side connection to the server.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
