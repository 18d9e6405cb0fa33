// Stand-in for Minecraft's LootTable: only named by a container's loot-table key.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
