// Stand-in for Minecraft's LevelChunk: a 16 x 16 column of one level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean holds(BlockPos pos) {
        return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ;
    }

    /** Positions are world positions; one outside this chunk is read at the same place inside it. */
    private BlockPos inside(BlockPos pos) {
        return holds(pos) ? pos
                : new BlockPos((chunkX << 4) | (pos.getX() & 15), pos.getY(), (chunkZ << 4) | (pos.getZ() & 15));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(inside(pos));
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(inside(pos));
    }

    /**
     * Returns a fresh copy on each call; Minecraft returns the chunk's own live map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        level.store().blockEntities.forEach((pos, be) -> {
            if (holds(pos)) out.put(pos, be);
        });
        return out;
    }
}
