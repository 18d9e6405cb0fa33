// Stand-in for Fabric Loader's implementation: the game dir, the discovered mods and their entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.discovery.ModCandidate;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of(".");
    private List<ModCandidate> mods = List.of();
    private ClassLoader gameClassLoader = FabricLoaderImpl.class.getClassLoader();

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Set by the launcher on each launch. */
    public void setMods(List<ModCandidate> mods) {
        this.mods = List.copyOf(mods);
    }

    public List<ModCandidate> getMods() {
        return mods;
    }

    /** Set by the launcher on each launch: entrypoints are loaded through it. */
    public void setGameClassLoader(ClassLoader gameClassLoader) {
        this.gameClassLoader = gameClassLoader;
    }

    /** Calls {@code invoker} on every mod's entrypoint of this key ("main", then "client"). */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
        for (ModCandidate mod : mods) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                T entrypoint;
                try {
                    Class<?> cls = Class.forName(className, true, gameClassLoader);
                    entrypoint = type.cast(cls.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Mod " + mod.id() + ": cannot create " + key + " entrypoint " + className, e);
                }
                invoker.accept(entrypoint);
            }
        }
    }

    @Override
    public Path getConfigDir() {
        // The loader creates the folder on first ask, so mods may write into it directly.
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config folder " + dir, e);
        }
        return dir;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public boolean isModLoaded(String id) {
        for (ModCandidate mod : mods) {
            if (mod.id().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
