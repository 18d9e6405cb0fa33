package io.github.evvanor.materialchecklist.core.math;

/** A sinusoid over a fixed period, swinging between {@code floor} and 1. */
public final class Pulse {

  private Pulse() {}

  /** Position in the cycle, from {@code nowMs} modulo {@code periodMs}. */
  public static float at(long nowMs, long periodMs, float floor) {
    // periodMs must be nonzero or the remainder throws. Taking the remainder first keeps phi
    // within one cycle, e.g. 250 of 1000 ms gives pi/2.
    double phi = 2.0 * Math.PI * (nowMs % periodMs) / periodMs;
    float wave = (float) (0.5 + 0.5 * Math.sin(phi));
    // For example, floor 0.3 swings between 0.3 and 1.0.
    return floor + (1.0F - floor) * wave;
  }
}
