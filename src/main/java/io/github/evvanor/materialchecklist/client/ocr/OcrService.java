package io.github.evvanor.materialchecklist.client.ocr;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.core.ocr.GlyphSet;
import io.github.evvanor.materialchecklist.core.ocr.OcrEngine;
import io.github.evvanor.materialchecklist.core.ocr.Tessdata;
import io.github.evvanor.materialchecklist.core.parse.OcrCleanup;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.imageio.ImageIO;

import net.minecraft.util.Util;

/**
 * Client-side holder for the OCR engine.
 *
 * <p>The {@link #engine()} future is built once on the background executor and reused; it is rebuilt only if
 * opening the engine failed.
 */
public final class OcrService {

    private static CompletableFuture<OcrEngine> engine;

    private OcrService() {
    }

    /**
     * Reads {@code image} with the OCR engine, passing it {@code numberGlyphs}, and returns the cleaned
     * recognized text. Opens the engine on first use. A missing or unreadable image completes the future
     * exceptionally.
     */
    public static CompletableFuture<String> read(Path image, GlyphSet numberGlyphs) {
        return engine().thenApplyAsync(ocr -> {
            BufferedImage src;
            try {
                // ImageIO returns null rather than throwing when no reader accepts the file, hence
                // the check below.
                src = ImageIO.read(image.toFile());
            } catch (IOException e) {
                // Checked IO errors are rethrown unchecked; the returned future then completes
                // exceptionally with this as its cause.
                throw new UncheckedIOException(e);
            }
            if (src == null) {
                throw new CompletionException(new IOException("not a PNG, JPG, BMP or GIF image"));
            }
            return OcrCleanup.clean(ocr.recognize(src, numberGlyphs));
        }, Util.backgroundExecutor());
    }

    private static synchronized CompletableFuture<OcrEngine> engine() {
        // A pending or successful future is shared by every caller; only a failed or cancelled one
        // is replaced, so a failed install is retried on the next read.
        if (engine == null || engine.isCompletedExceptionally()) {
            engine = CompletableFuture.supplyAsync(() -> {
                try {
                    return OcrEngine.open(Tessdata.install(MaterialChecklistMod.ocrCacheDir()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }, Util.backgroundExecutor());
        }
        return engine;
    }

    /** A short, user-facing description of a failure, looking past any wrapping to the real cause. */
    public static String describe(Throwable error) {
        Throwable cause = error;
        // Walks to the root cause; the self-reference check stops on an exception that names
        // itself as its cause.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        // A cause without a message falls back to its simple class name, e.g.
        // NullPointerException.
        return message == null || message.isBlank() ? cause.getClass().getSimpleName() : message;
    }
}
