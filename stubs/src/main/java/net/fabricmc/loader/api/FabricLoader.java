// Stand-in for Fabric Loader's public API.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** {@code <game dir>/config}, created when missing. */
    Path getConfigDir();

    Path getGameDir();

    boolean isModLoaded(String id);
}
