// Stand-in for Minecraft's integrated server: the levels, the one player and the tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final boolean modded;
    private ServerPlayer player;
    private int tickCount;

    /** {@code modded} false stands for a server without the mod: it announces no mod channels. */
    public MinecraftServer(Path worldDir, Map<ResourceKey<Level>, Level.Store> stores, boolean modded) {
        this.worldDir = worldDir;
        this.modded = modded;
        stores.forEach((key, store) -> levels.put(key, new ServerLevel(this, key, store)));
    }

    public boolean isModded() {
        return modded;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Player.State playerState() {
        return player == null ? null : player.state();
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public void start() {
        if (modded) ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tick() {
        tickCount++;
        Wire.deliverToServer(this);
        // Only the end-of-tick event fires here; Fabric also fires START_SERVER_TICK, whose
        // listeners never run in this stub.
        if (modded) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        if (modded) ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
