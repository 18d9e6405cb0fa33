// Stand-in for Minecraft's ClientLevel: shares its dimension's block store with the server level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, Store store) {
        super(dimension, store);
    }
}
