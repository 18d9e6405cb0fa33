package io.github.evvanor.materialchecklist.core.math;

/**
 * Chunk and distance arithmetic for block searches.
 *
 * <p>A block query is spherical, but the chunks it covers form a square range around
 * it. These helpers convert between the two.
 */
public final class SearchGeometry {

  /** Vanilla chunk edge is 16 blocks, so a block coordinate shifts right by 4. */
  private static final int CHUNK_SHIFT = 4;

  private SearchGeometry() {}

  /** Lowest chunk coordinate a block-radius window around {@code blockCoord} touches. */
  public static int chunkMin(int blockCoord, int radius) {
    // The arithmetic shift floors negatives, e.g. block 5 with radius 10 gives -5 >> 4 = -1, where
    // division would give 0.
    return (blockCoord - radius) >> CHUNK_SHIFT;
  }

  /** Highest chunk coordinate a block-radius window around {@code blockCoord} touches. */
  public static int chunkMax(int blockCoord, int radius) {
    // With the same block and radius, (5 + 10) >> 4 = 0, so chunks -1 through 0 are covered
    // inclusive.
    return (blockCoord + radius) >> CHUNK_SHIFT;
  }

  /**
   * Whether block {@code (bx,by,bz)} lies within {@code radius} of {@code (px,py,pz)}.
   *
   * <p>Distances are measured to the block centre.
   */
  public static boolean withinSphere(
      int bx, int by, int bz, double px, double py, double pz, int radius) {
    double dx = bx + 0.5 - px;
    double dy = by + 0.5 - py;
    double dz = bz + 0.5 - pz;
    // Squared distances avoid a square root. The radius is widened to double before squaring, so a
    // large radius cannot overflow int.
    return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
  }
}
