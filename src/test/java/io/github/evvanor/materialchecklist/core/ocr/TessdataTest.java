/*
 * Checks Tessdata.install. It copies the bundled eng.traineddata resource into the given cache
 * folder, creating the folder, and returns that folder. It copies again only when the cached
 * file's size differs from the bundled model's size.
 */
package io.github.evvanor.materialchecklist.core.ocr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TessdataTest {

    @Test
    void installCopiesTheModelOnlyWhenMissingOrResized(@TempDir Path tmp) throws IOException {
        byte[] model;
        try (InputStream in = Tessdata.class.getResourceAsStream("/assets/materialchecklist/tessdata/eng.traineddata")) {
            // The model must be on the test classpath; without it the test stops here.
            assertNotNull(in, "bundled model resource");
            model = in.readAllBytes();
        }
        Path dir = tmp.resolve("cache/ocr");
        Path file = dir.resolve("eng.traineddata");

        assertEquals(dir, Tessdata.install(dir));
        assertArrayEquals(model, Files.readAllBytes(file));
        assertFalse(Files.exists(dir.resolve("eng.traineddata.part")));

        // A file of the same size is kept as it is.
        byte[] sameSize = new byte[model.length];
        // These bytes are all zeros but the right length. Only the size is compared, so this file
        // survives.
        Files.write(file, sameSize);
        Tessdata.install(dir);
        assertArrayEquals(sameSize, Files.readAllBytes(file));

        // Three bytes differ in size from the model, so the model is copied back.
        Files.write(file, new byte[] {1, 2, 3});
        Tessdata.install(dir);
        assertArrayEquals(model, Files.readAllBytes(file));
    }
}
