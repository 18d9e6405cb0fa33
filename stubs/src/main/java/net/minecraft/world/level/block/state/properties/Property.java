// Stand-in for Minecraft's block-state Property: a named key of a block state.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, Class<T> type) {}
