// Stand-in for Minecraft's ChestBlock: its facing and chest-type properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.class);
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.class);

    public ChestBlock(String id) {
        // A chest is a little smaller than a full block.
        super(id, new VoxelShape(new AABB(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0)),
                ChestBlockEntity::new);
    }

    /** Where the other half of a double chest lies: to the left half's right and back. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
