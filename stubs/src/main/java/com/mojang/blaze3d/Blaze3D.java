// Stand-in for Blaze3D's platform helpers: opening a folder prints its path.
package com.mojang.blaze3d;

import java.io.PrintStream;
import java.nio.file.Path;

public final class Blaze3D {
    /** Where the stand-in says what it opened: the game's console output. */
    private static PrintStream output = System.out;

    private Blaze3D() {}

    public static void setOutput(PrintStream out) {
        output = out;
    }

    public static void openPath(Path path) {
        output.println("[open] " + path.toAbsolutePath());
    }
}
