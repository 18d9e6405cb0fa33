package io.github.evvanor.materialchecklist.core.ocr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

/**
 * On-demand OCR verification, requested with the system property {@value #PROPERTY}. {@link #run}
 * extracts the bundled model, loads the native libraries, and recognizes a sample image.
 */
public final class OcrSelfTest {

  /**
   * Read through Boolean.getBoolean, so only the value "true", in any case, enables the test.
   */
  public static final String PROPERTY = "materialchecklist.ocrSelfTest";

  /** The text the round-trip must recover. */
  static final String SAMPLE = "Oak Planks 128";

  private OcrSelfTest() {}

  public static boolean requested() {
    return Boolean.getBoolean(PROPERTY);
  }

  /**
   * Extracts the model into {@code cacheDir}, opens the engine, recognizes {@link #SAMPLE}, and
   * returns the text read back. A mismatch (or a thrown exception) signals a packaging or native-
   * library problem.
   */
  public static String run(Path cacheDir) throws Exception {
    // Render the sample as dark text on a light background.
    BufferedImage image = new BufferedImage(360, 60, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(Color.BLACK);
    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
    // Dark text on white at a fixed size keeps the round-trip independent of screen content.
    g.drawString(SAMPLE, 16, 38);
    g.dispose();

    // try-with-resources frees the engine's native handle even when recognition throws.
    try (OcrEngine engine = OcrEngine.open(Tessdata.install(cacheDir))) {
      // Trimmed so the result can be compared to SAMPLE directly.
      return engine.recognize(image).trim();
    }
  }
}
