// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T> T getValue(Property<T> property) {
        Object value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property.name() + " on " + block);
        return property.type().cast(value);
    }

    /**
     * Adds a property the block lacks instead of throwing, as Minecraft does.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    /**
     * Ignores level, pos and property values, so a double-chest half gets the single-chest box,
     * unlike Minecraft.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.shape();
    }

    public boolean isAir() {
        return block.shape().isEmpty() && block.id().endsWith("air");
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(block.id());
        values.forEach((k, v) -> out.append(' ').append(k.name()).append('=').append(v.toString().toLowerCase()));
        return out.toString();
    }
}
