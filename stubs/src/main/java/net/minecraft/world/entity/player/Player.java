// Stand-in for Minecraft's Player: position, inventory and ender chest. The stand-in's local and
// server player share one of these states, as one process holds both sides.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    public static final double EYE_HEIGHT = 1.62;

    /** What both sides see of the one player. */
    public static final class State {
        public final UUID uuid = UUID.nameUUIDFromBytes("Player".getBytes());
        public final Inventory inventory = new Inventory();
        public final SimpleContainer enderChest = new SimpleContainer(27);
        public double x;
        public double y;
        public double z;
        public String dimension = "minecraft:overworld";
    }

    protected final State state;

    protected Player(State state) {
        this.state = state;
    }

    public State state() {
        return state;
    }

    public Inventory getInventory() {
        return state.inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return state.enderChest;
    }

    public Vec3 position() {
        return new Vec3(state.x, state.y, state.z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(state.x, state.y + EYE_HEIGHT, state.z);
    }

    public UUID getUUID() {
        return state.uuid;
    }

    public String getStringUUID() {
        return state.uuid.toString();
    }
}
