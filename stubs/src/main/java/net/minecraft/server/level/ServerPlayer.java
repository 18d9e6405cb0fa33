// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, State state) {
        super(state);
        this.server = server;
    }

    public ServerLevel level() {
        for (ServerLevel level : server.getAllLevels()) {
            // A dimension matching no level falls back to the overworld, which the game never
            // does.
            if (level.dimension().identifier().equals(Identifier.parse(state.dimension))) return level;
        }
        return server.getLevel(Level.OVERWORLD);
    }
}
