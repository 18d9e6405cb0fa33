package io.github.evvanor.materialchecklist.core.math;

/**
 * Which faces of an axis-aligned box can visibly face the camera, as a bitmask.
 *
 * <p>The box is given relative to the camera, so the camera sits at the origin. A face
 * is visible when the camera lies on its outer side of the box.
 */
public final class BoxFaces {

  /**
   * The camera sits at the origin, so each face bit is set from the sign of that face's coordinate
   * alone.
   */
  public static final int MIN_X = 1 << 0;
  public static final int MAX_X = 1 << 1;
  public static final int MIN_Y = 1 << 2;
  public static final int MAX_Y = 1 << 3;
  public static final int MIN_Z = 1 << 4;
  public static final int MAX_Z = 1 << 5;
  public static final int ALL = (1 << 6) - 1;

  private BoxFaces() {}

  /**
   * Faces of a camera-relative bounding box that face the camera. A camera strictly
   * inside the box yields {@link #ALL}.
   */
  public static int facingCamera(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    // A camera strictly inside has no face between it and the box, so every face counts. A camera
    // exactly on a face plane falls through to the checks below.
    if (minX < 0.0 && maxX > 0.0 && minY < 0.0 && maxY > 0.0 && minZ < 0.0 && maxZ > 0.0) {
      return ALL;
    }

    int faces = 0;
    // The whole box lies on the +x side, so the camera is outside the min-x face. A coordinate of
    // exactly 0 sets neither face bit.
    if (minX > 0.0) faces |= MIN_X;
    if (maxX < 0.0) faces |= MAX_X;
    if (minY > 0.0) faces |= MIN_Y;
    if (maxY < 0.0) faces |= MAX_Y;
    if (minZ > 0.0) faces |= MIN_Z;
    if (maxZ < 0.0) faces |= MAX_Z;
    return faces;
  }
}
