// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunks = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Store store) {
        super(dimension, store);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunks;
    }

    /** Loaded while the player is in this dimension within the load radius of the chunk. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        // Only the one player's position and a fixed radius decide loading; Minecraft uses chunk
        // tickets and view distance.
        Player.State p = server.playerState();
        if (p == null || !p.dimension.equals(dimension().identifier().toString())) return false;
        int px = (int) Math.floor(p.x) >> 4;
        int pz = (int) Math.floor(p.z) >> 4;
        return Math.abs(chunkX - px) <= ServerChunkCache.LOAD_RADIUS && Math.abs(chunkZ - pz) <= ServerChunkCache.LOAD_RADIUS;
    }
}
