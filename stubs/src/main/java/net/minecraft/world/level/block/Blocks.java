// Stand-in for Minecraft's Blocks: the few the stand-in world places.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    /**
     * Blocks are found by id in this map; Minecraft keeps them in its block registry instead.
     */
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = add(new Block("minecraft:air", VoxelShape.EMPTY, null));
    public static final Block STONE = add(new Block("minecraft:stone", VoxelShape.BLOCK, null));
    public static final Block OAK_PLANKS = add(new Block("minecraft:oak_planks", VoxelShape.BLOCK, null));
    public static final Block CHEST = add(new ChestBlock("minecraft:chest"));
    public static final Block BARREL = add(new Block("minecraft:barrel", VoxelShape.BLOCK, BarrelBlockEntity::new));
    public static final Block SHULKER_BOX =
            add(new Block("minecraft:shulker_box", VoxelShape.BLOCK, ShulkerBoxBlockEntity::new));

    private static Block add(Block block) {
        BY_ID.put(block.id(), block);
        return block;
    }

    private Blocks() {}
}
