package io.github.evvanor.materialchecklist.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * The two blocks of a double chest are one container; this finds the other half.
 */
public final class DoubleChests {

  private DoubleChests() {}

  /**
   * The other half's position when the block at {@code pos} is one half of a double chest, else
   * null. Read from the block state alone (chest type and facing), so the partner's chunk need not
   * be loaded.
   */
  public static BlockPos partnerOf(BlockGetter level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
      return null;
    }
    return pos.relative(ChestBlock.getConnectedDirection(state));
  }
}
