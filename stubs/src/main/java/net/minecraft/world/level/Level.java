// Stand-in for Minecraft's Level: one dimension's blocks, kept as position -> state (+ block entity).
// The stand-in's client and server levels of a dimension share one block store.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** The blocks of one dimension. */
    public static final class Store {
        public final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    }

    private final ResourceKey<Level> dimension;
    protected final Store store;

    protected Level(ResourceKey<Level> dimension, Store store) {
        this.dimension = dimension;
        this.store = store;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Store store() {
        return store;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return store.states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return store.blockEntities.get(pos);
    }

    /** Places a block, replacing what was there; a container block gets a new, empty block entity. */
    public void setBlock(BlockPos pos, BlockState state) {
        store.blockEntities.remove(pos);
        if (state.isAir()) {
            store.states.remove(pos);
            return;
        }
        store.states.put(pos, state);
        BlockEntity be = state.getBlock().newBlockEntity(pos, state);
        if (be != null) store.blockEntities.put(pos, be);
    }
}
