// Stand-in for Minecraft's Block: an id, a shape, and a block entity for containers.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final String id;
    private final VoxelShape shape;
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;

    public Block(String id, VoxelShape shape, BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        this.id = id;
        this.shape = shape;
        this.blockEntity = blockEntity;
    }

    public String id() {
        return id;
    }

    public VoxelShape shape() {
        return shape;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this, java.util.Map.of());
    }

    /** A new block entity for a block placed at {@code pos}, or null for a plain block. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    @Override
    public String toString() {
        return id;
    }
}
