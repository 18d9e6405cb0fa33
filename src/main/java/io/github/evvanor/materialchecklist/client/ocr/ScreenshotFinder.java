package io.github.evvanor.materialchecklist.client.ocr;

import io.github.evvanor.materialchecklist.client.store.ProjectStore;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where screenshot imports come from: the game's screenshots folder, and an inbox folder under the
 * mod's config folder where players can drop images taken elsewhere.
 */
public final class ScreenshotFinder {

    private ScreenshotFinder() {
    }

    /** The inbox folder; "Open folder" creates it. */
    public static Path inbox() {
        return ProjectStore.baseDir().resolve("inbox");
    }

    /** Whether the file name ends in an image kind OcrService reads: png, jpg, jpeg, bmp or gif. */
    public static boolean isImage(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".bmp") || name.endsWith(".gif");
    }

    /** The most recently modified image in the screenshots folder or the inbox, if any. */
    public static Optional<Path> newest() {
        Path best = null;
        FileTime bestTime = null;
        for (Path dir : new Path[] {FabricLoader.getInstance().getGameDir().resolve("screenshots"), inbox()}) {
            if (!Files.isDirectory(dir)) {
                continue;
            }
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                for (Path file : files) {
                    if (!Files.isRegularFile(file) || !isImage(file.getFileName().toString())) {
                        continue;
                    }
                    FileTime time = Files.getLastModifiedTime(file);
                    if (bestTime == null || time.compareTo(bestTime) > 0) {
                        best = file;
                        bestTime = time;
                    }
                }
            } catch (IOException e) {
                // An unreadable folder holds no candidates; the other one may still.
            }
        }
        return Optional.ofNullable(best);
    }
}
