// Stand-in for Minecraft's built-in (vanilla) resource pack: assets on the game's class path; the
// font atlas is a blank placeholder, as the stand-in has no game art.
package net.minecraft.server.packs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class VanillaPackResources {
    private static final Identifier FONT_ATLAS = Identifier.withDefaultNamespace("textures/font/ascii.png");

    public ResourceManager asResourceManager() {
        return this::find;
    }

    Optional<Resource> find(Identifier id) {
        String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
        if (VanillaPackResources.class.getResource(path) != null) {
            return Optional.of(() -> {
                InputStream in = VanillaPackResources.class.getResourceAsStream(path);
                if (in == null) throw new IOException("Missing " + path);
                return in;
            });
        }
        if (id.equals(FONT_ATLAS)) {
            return Optional.of(() -> new ByteArrayInputStream(blankAtlas()));
        }
        return Optional.empty();
    }

    private static byte[] blankAtlas() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // A 128 by 128 image with every pixel zero, so fully transparent, where the game's
            // atlas has drawn glyphs.
            ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
