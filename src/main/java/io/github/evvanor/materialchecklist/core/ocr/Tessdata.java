package io.github.evvanor.materialchecklist.core.ocr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Extracts the bundled English {@code .traineddata} model to a cache directory.
 *
 * <p>Tesseract loads its model from a directory on disk, so the model ships as a classpath resource
 * and is copied out before use. A later run finds a file of the same size already present and skips
 * the copy.
 */
public final class Tessdata {

  public static final String LANGUAGE = "eng";
  /**
   * The leading slash makes this a classpath-root path, not one relative to this package.
   */
  private static final String RESOURCE = "/assets/materialchecklist/tessdata/" + LANGUAGE + ".traineddata";

  private Tessdata() {}

  /**
   * Ensures the model is present in {@code dir} (creating the directory if needed) and returns it.
   * Safe to call on every startup: the copy happens only when the file is missing or differs from
   * the bundled resource in size.
   */
  public static Path install(Path dir) throws IOException {
    Files.createDirectories(dir);
    Path target = dir.resolve(LANGUAGE + ".traineddata");

    try (InputStream in = Tessdata.class.getResourceAsStream(RESOURCE)) {
      if (in == null) {
        throw new IOException("bundled OCR model missing: " + RESOURCE);
      }
      // The whole model is read on every call, because its length is needed for the comparison
      // below.
      byte[] model = in.readAllBytes();
      // Only the size is compared, so an existing file of the same length is kept as it is.
      if (!Files.exists(target) || Files.size(target) != model.length) {
        // Write via a temp file so an interrupted copy never leaves a truncated model behind.
        Path partial = dir.resolve(LANGUAGE + ".traineddata.part");
        Files.write(partial, model);
        // REPLACE_EXISTING lets the move overwrite an older model. A leftover .part file is
        // truncated by Files.write before reuse.
        Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // Returns the directory rather than the file, because Init takes the data directory plus the
    // language.
    return dir;
  }
}
