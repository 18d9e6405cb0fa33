// Stand-in for Minecraft's client main class: boots the mods, a singleplayer world, then the console.
package net.minecraft.client.main;

import com.mojang.blaze3d.Blaze3D;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        run(args, System.in, System.out);
    }

    /**
     * Options: {@code --game-dir DIR} (default {@code run}), {@code --vanilla-server} (the integrated
     * server runs without the mod), {@code --echo} (repeat each console line before its answer).
     */
    public static void run(String[] args, InputStream in, PrintStream out) {
        Path gameDir = Path.of("run");
        boolean modded = true;
        boolean echo = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--game-dir", "--gameDir" -> {
                    if (i + 1 >= args.length) throw new IllegalArgumentException("--game-dir needs a folder");
                    gameDir = Path.of(args[++i]);
                }
                case "--vanilla-server" -> modded = false;
                case "--echo" -> echo = true;
                default -> out.println("warning: unknown option " + args[i] + " ignored");
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        Blaze3D.setOutput(out);

        // Mods first: "main" entrypoints, then "client" ones, as the loader orders them.
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class,
                ClientModInitializer::onInitializeClient);

        Console console = new Console(gameDir, modded, in, out, echo);
        console.join();
        out.println("ready: world " + gameDir.resolve("saves").resolve("world") + " ("
                + (modded ? "server with the mod" : "vanilla server, no mod channels") + "), player at "
                + console.where() + "; one action per line, 'help' lists them");
        out.flush();
        console.loop();
    }
}
