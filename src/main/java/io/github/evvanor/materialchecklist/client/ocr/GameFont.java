package io.github.evvanor.materialchecklist.client.ocr;

import io.github.evvanor.materialchecklist.MaterialChecklistMod;
import io.github.evvanor.materialchecklist.core.ocr.GlyphSet;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Builds the number glyph templates for OCR from the game font atlas {@code textures/font/ascii.png}.
 *
 * <p>The atlas is read from the vanilla pack and from the active resource manager, and the two glyph sets
 * are merged.
 */
public final class GameFont {

    private static final Identifier ATLAS = Identifier.withDefaultNamespace("textures/font/ascii.png");

    private static GlyphSet numbers;

    private GameFont() {
    }

    /**
     * The number glyphs for the active font, or {@code null} if none could be read. Cached after the first
     * call; {@link #invalidate()} drops the cache.
     */
    public static synchronized GlyphSet numbers(Minecraft client) {
        // Synchronized, so concurrent first calls build the set once. An empty union is cached
        // too, so a missing font keeps returning null until invalidate() is called.
        if (numbers == null) {
            GlyphSet vanilla = load(client.getVanillaPackResources().asResourceManager(), "vanilla");
            GlyphSet active = load(client.getResourceManager(), "active");
            numbers = GlyphSet.union(vanilla, active);
        }
        return numbers.isEmpty() ? null : numbers;
    }

    /** Drops the cached glyph set so the next read rebuilds it. */
    public static synchronized void invalidate() {
        numbers = null;
    }

    /**
     * Never returns null: a missing atlas or a read failure gives an empty set, so union always
     * gets two sets.
     */
    private static GlyphSet load(ResourceManager resources, String which) {
        Optional<Resource> resource = resources.getResource(ATLAS);
        if (resource.isPresent()) {
            try (InputStream in = resource.get().open()) {
                BufferedImage atlas = ImageIO.read(in);
                // Templates are cut only for the characters in this string.
                return GlyphSet.fromAtlas(atlas, GlyphSet.NUMBER_CHARS);
            } catch (Exception e) {
                MaterialChecklistMod.LOGGER.warn("Could not read the {} font texture for OCR", which, e);
            }
        }
        return GlyphSet.of(Map.of());
    }
}
