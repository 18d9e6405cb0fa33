// Stand-in for Fabric Loader's launcher (Knot): finds the mods, sets up Mixin and starts the game in a transforming class loader.
package net.fabricmc.loader.impl.launch;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.discovery.ModCandidate;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Each launch gets a new {@link KnotClassLoader}, so game and mod statics start fresh; Mixin is
 * set up once per JVM and its transformer serves every launch's loader.
 */
public final class Knot {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";
    private static final String DEFAULT_GAME_DIR = "run";

    private static final Set<String> mixinConfigs = new HashSet<>();
    private static IMixinTransformer transformer;

    private Knot() {
    }

    /** The start command's main class: runs the game's {@code main(String[])}. */
    public static void main(String[] args) {
        ClassLoader gameLoader = prepare(args);
        invoke(gameLoader, "main", new Class<?>[] {String[].class}, new Object[] {args});
    }

    /** For in-process tests: runs the game's {@code run(args, in, out)}; may be called again in the same JVM. */
    public static void launch(String[] args, InputStream in, PrintStream out) {
        ClassLoader gameLoader = prepare(args);
        invoke(gameLoader, "run", new Class<?>[] {String[].class, InputStream.class, PrintStream.class},
                new Object[] {args, in, out});
    }

    private static synchronized ClassLoader prepare(String[] args) {
        FabricLoaderImpl fabric = FabricLoaderImpl.INSTANCE;
        fabric.setGameDir(Path.of(gameDir(args)).toAbsolutePath().normalize());

        ClassLoader parent = Knot.class.getClassLoader();
        List<ModCandidate> mods = ModCandidate.discover(parent);
        fabric.setMods(mods);

        KnotClassLoader gameLoader = new KnotClassLoader(parent, Knot::transform);
        MixinServiceKnot.setCurrentLoader(gameLoader);
        fabric.setGameClassLoader(gameLoader);
        setUpMixin(mods);
        return gameLoader;
    }

    private static String gameDir(String[] args) {
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--game-dir")) {
                return args[i + 1];
            }
        }
        return DEFAULT_GAME_DIR;
    }

    private static void setUpMixin(List<ModCandidate> mods) {
        boolean first = transformer == null;
        if (first) {
            // Named outright: a ServiceLoader lookup finds the Mixin jar's own services first.
            System.setProperty("mixin.service", MixinServiceKnot.class.getName());
            MixinBootstrap.init();
        }
        for (ModCandidate mod : mods) {
            for (String config : mod.mixinConfigs()) {
                if (mixinConfigs.add(config)) {
                    Mixins.addConfiguration(config);
                }
            }
        }
        if (first) {
            // Without a side, the configs' "client" lists are skipped.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            transformer = MixinServiceKnot.enterDefaultPhase();
        }
    }

    private static byte[] transform(String name, byte[] bytes) {
        return transformer.transformClassBytes(name, name, bytes);
    }

    private static void invoke(ClassLoader gameLoader, String methodName, Class<?>[] types, Object[] values) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(gameLoader);
        try {
            Method method = Class.forName(GAME_MAIN, false, gameLoader).getMethod(methodName, types);
            method.invoke(null, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("The game failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + GAME_MAIN + "." + methodName, e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
