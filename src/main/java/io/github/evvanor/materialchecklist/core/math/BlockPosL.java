package io.github.evvanor.materialchecklist.core.math;

/**
 * A block position packed into one long, so box corners can travel as {@code long[]} without game
 * types. x and z take 26 bits each (±33,554,431), y takes 12 (-2048..2047), all two's complement.
 */
public final class BlockPosL {

  private static final int XZ_BITS = 26;
  private static final int Y_BITS = 12;
  private static final long XZ_MASK = (1L << XZ_BITS) - 1;
  private static final long Y_MASK = (1L << Y_BITS) - 1;

  private BlockPosL() {}

  /** x in the top bits, then z, then y in the low 12 bits. */
  public static long pack(int x, int y, int z) {
    return (x & XZ_MASK) << (XZ_BITS + Y_BITS) | (z & XZ_MASK) << Y_BITS | (y & Y_MASK);
  }

  // Each unpack shifts its field to the top and back down arithmetically, which restores the sign.
  public static int unpackX(long packed) {
    return (int) (packed >> (XZ_BITS + Y_BITS));
  }

  public static int unpackY(long packed) {
    return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
  }

  public static int unpackZ(long packed) {
    return (int) (packed << XZ_BITS >> (64 - XZ_BITS));
  }
}
