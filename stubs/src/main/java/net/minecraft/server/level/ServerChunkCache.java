// Stand-in for Minecraft's ServerChunkCache: chunks within a few chunks of the player are loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** How many chunks around the player's chunk stay loaded. */
    public static final int LOAD_RADIUS = 4;

    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk when it is loaded, else null; never loads one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.isChunkLoaded(chunkX, chunkZ) ? new LevelChunk(level, chunkX, chunkZ) : null;
    }
}
