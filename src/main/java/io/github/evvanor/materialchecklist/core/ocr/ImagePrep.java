package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.image.BufferedImage;

/**
 * Pure pixel math that conditions a crop for Tesseract: backdrop-adaptive grayscale,
 * a percentile contrast stretch, and an integer upscale toward {@link #TARGET_WIDTH}.
 * A crop already at or above the target width passes through at scale 1.
 */
public final class ImagePrep {

  /** Target crop width after upscaling. */
  static final int TARGET_WIDTH = 2400;

  /** Cap on the scale factor, so large boxes are not oversized needlessly. */
  static final int MAX_SCALE = 4;

  private ImagePrep() {}

  /**
   * Grayscale pixels (row-major, one byte per pixel) and the factor they were
   * upscaled by.
   */
  public record Gray(byte[] pixels, int width, int height, int scale) {}

  /**
   * Conditioning options. {@link #DEFAULT} picks the scale automatically, upscales
   * bilinearly and does not binarize.
   */
  record Settings(int scale, boolean nearest, boolean binarize) {
    /**
     * A scale of 0 means choose it automatically with scaleFor.
     */
    static final Settings DEFAULT = new Settings(0, false, false);
  }

  /** Conditions a crop with the default settings. */
  public static Gray prepare(BufferedImage box) {
    return prepare(box, Settings.DEFAULT);
  }

  /**
   * Conditions a crop: backdrop-adaptive grayscale, then a linear percentile stretch
   * to the full range -- producing dark text on a light background. Works on both
   * light and dark backgrounds.
   */
  static Gray prepare(BufferedImage box, Settings settings) {
    int width = box.getWidth();
    int height = box.getHeight();

    int[] argb = box.getRGB(0, 0, width, height, null, 0, width);
    // Backdrop-adaptive grayscale: on a dark backdrop (mean luminance below 110) the
    // brightest channel is inverted, otherwise the darkest channel is kept, so text
    // always ends up dark on light.
    double mean = meanLuminance(argb);
    // The 110 cutoff is on mean luminance, not on the median.
    boolean darkBackdrop = mean < 110.0;
    int[] gray = new int[argb.length];
    for (int i = 0; i < argb.length; i++) {
      int red = (argb[i] >> 16) & 0xFF;
      int green = (argb[i] >> 8) & 0xFF;
      int blue = argb[i] & 0xFF;
      gray[i] =
          darkBackdrop ? 255 - Math.max(red, Math.max(green, blue)) : Math.min(red, Math.min(green, blue));
    }

    // Stretching runs before upscaling, so percentiles are taken over source pixels only.
    stretch(gray);
    // An explicit scale bypasses the MAX_SCALE cap.
    int scale = settings.scale > 0 ? settings.scale : scaleFor(width);
    Gray g = settings.nearest ? nearest(gray, width, height, scale) : upscale(gray, width, height, scale);
    // Binarizing comes last and thresholds the upscaled pixels.
    return settings.binarize ? binarize(g) : g;
  }

  /** No interpolation: every source pixel becomes a solid {@code scale x scale} block. */
  private static Gray nearest(int[] gray, int width, int height, int scale) {
    int outW = width * scale;
    byte[] px = new byte[outW * height * scale];
    for (int y = 0; y < height * scale; y++) {
      int sy = (y / scale) * width;
      for (int x = 0; x < outW; x++) px[y * outW + x] = (byte) gray[sy + x / scale];
    }
    return new Gray(px, outW, height * scale, scale);
  }

  /** Otsu: the global threshold maximizing between-class variance, then hard ink/paper. */
  private static Gray binarize(Gray in) {
    byte[] px = in.pixels();
    int[] hist = new int[256];
    for (byte b : px) hist[b & 0xFF]++;
    long total = px.length;
    double sum = 0;
    for (int i = 0; i < 256; i++) sum += (double) i * hist[i];
    double sumB = 0, wB = 0, best = -1;
    int threshold = 128;
    for (int t = 0; t < 256; t++) {
      wB += hist[t];
      // Empty levels below the darkest pixel are skipped.
      if (wB == 0) continue;
      double wF = total - wB;
      // A single-level image breaks here with the threshold still at 128.
      if (wF == 0) break;
      sumB += (double) t * hist[t];
      double mB = sumB / wB;
      double mF = (sum - sumB) / wF;
      // This omits division by total squared, which does not change which t wins.
      double between = wB * wF * (mB - mF) * (mB - mF);
      // Strict > keeps the lowest t on ties.
      if (between > best) {
        best = between;
        threshold = t;
      }
    }
    byte[] out = new byte[px.length];
    // Pixels strictly above the threshold become 255 (paper); the rest become 0.
    for (int i = 0; i < px.length; i++) out[i] = (byte) ((px[i] & 0xFF) > threshold ? 255 : 0);
    return new Gray(out, in.width(), in.height(), in.scale());
  }

  /** Integer factor to reach {@link #TARGET_WIDTH}, clamped to {@code 1..MAX_SCALE}. */
  static int scaleFor(int width) {
    // This is a ceiling division. Width 700 gives 4, width 1000 gives 3, and width 3000 clamps to
    // 1. Width 0 avoids dividing by zero and gives 4.
    return Math.clamp((TARGET_WIDTH + width - 1) / Math.max(1, width), 1, MAX_SCALE);
  }

  /** Mean Rec.601 luminance (0-255) of the crop -- used to detect a dark backdrop. */
  private static double meanLuminance(int[] argb) {
    long sum = 0;
    for (int p : argb) {
      // Integer division truncates each pixel's luminance.
      sum += (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
    }
    // An empty crop counts as bright, so it is never treated as dark.
    return argb.length == 0 ? 255 : (double) sum / argb.length;
  }

  /** Linear percentile stretch in place, clipping the extremes and guarding flats. */
  private static void stretch(int[] gray) {
    int[] hist = new int[256];
    for (int v : gray) hist[v]++;
    int lo = percentile(hist, gray.length, 0.02);
    int hi = percentile(hist, gray.length, 0.98);
    // A flat crop with hi <= lo is left unchanged rather than divided by zero.
    if (hi <= lo) return;
    for (int i = 0; i < gray.length; i++) {
      // With lo 20 and hi 220, a value of 120 maps to 100 * 255 / 200 = 127.
      gray[i] = Math.clamp((gray[i] - lo) * 255 / (hi - lo), 0, 255);
    }
  }

  /** The grayscale level at fraction {@code frac} (0-1) of the histogram's mass. */
  private static int percentile(int[] hist, int total, double frac) {
    // With total 100 and frac 0.02, the target is 2, so this returns the level of the third
    // darkest pixel.
    long target = Math.round(total * frac);
    long acc = 0;
    for (int v = 0; v < 256; v++) {
      acc += hist[v];
      if (acc > target) return v;
    }
    return 255;
  }

  /** Bilinear upscale of the row-major grayscale crop by an integer factor. */
  private static Gray upscale(int[] gray, int width, int height, int scale) {
    int outW = width * scale;
    int outH = height * scale;
    byte[] out = new byte[outW * outH];

    for (int y = 0; y < outH; y++) {
      // Map the output pixel center back into source space.
      double sy = Math.max(0, (y + 0.5) / scale - 0.5);
      int y0 = Math.min((int) sy, height - 1);
      // At the bottom edge y1 equals y0, so interpolation repeats the last row.
      int y1 = Math.min(y0 + 1, height - 1);
      double wy = sy - y0;

      for (int x = 0; x < outW; x++) {
        double sx = Math.max(0, (x + 0.5) / scale - 0.5);
        int x0 = Math.min((int) sx, width - 1);
        int x1 = Math.min(x0 + 1, width - 1);
        double wx = sx - x0;

        double top = gray[y0 * width + x0] * (1 - wx) + gray[y0 * width + x1] * wx;
        double bottom = gray[y1 * width + x0] * (1 - wx) + gray[y1 * width + x1] * wx;
        // Values stay within 0-255; readers recover them with & 0xFF.
        out[y * outW + x] = (byte) Math.round(top * (1 - wy) + bottom * wy);
      }
    }

    return new Gray(out, outW, outH, scale);
  }
}
