package io.github.evvanor.materialchecklist;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Knot;

/**
 * Plays the stand-in game in this JVM as the start command does: the loader finds the mod, applies
 * its mixins and calls its entrypoints, then the typed actions run one per line.
 */
final class Game {
    private final String out;

    private Game(String out) {
        this.out = out;
    }

    /** Starts the game on {@code dir}, plays {@code lines} and quits; options such as --vanilla-server come first. */
    static Game play(Path dir, String... lines) {
        List<String> args = new ArrayList<>(List.of("--game-dir", dir.toString(), "--echo"));
        List<String> script = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("--")) {
                args.add(line);
            } else {
                script.add(line);
            }
        }
        script.add("quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Knot.launch(args.toArray(String[]::new),
                new ByteArrayInputStream(String.join("\n", script).getBytes(UTF_8)), new PrintStream(bytes, true, UTF_8));
        return new Game(bytes.toString(UTF_8));
    }

    /** Everything the game printed. */
    String all() {
        return out;
    }

    /** What the game answered to the last time {@code line} was typed. */
    String after(String line) {
        int at = out.lastIndexOf("\n> " + line + "\n");
        if (at < 0) {
            throw new AssertionError("never typed: " + line + "\n" + out);
        }
        int start = at + line.length() + 4;
        int end = out.indexOf("\n> ", start);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    /** Every list saved under {@code dir}, one line each. */
    static String lists(Path dir) throws IOException {
        StringBuilder out = new StringBuilder();
        try (var files = Files.list(dir.resolve("config/materialchecklist/projects"))) {
            for (Path file : files.toList()) {
                out.append(Files.readString(file).replaceAll("\\n\\s*", "")).append('\n');
            }
        }
        return out.toString();
    }

    /** Writes {@code text} to {@code file}, making its folders. */
    static Path write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            return Files.writeString(file, text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "no \"" + part + "\" in:\n" + text);
        }
    }

    @Override
    public String toString() {
        return out;
    }
}
