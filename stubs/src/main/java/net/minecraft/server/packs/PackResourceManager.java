// Stand-in for the game's active resource manager: the selected resource packs under
// <game dir>/resourcepacks/<name>/ first, then the vanilla pack.
package net.minecraft.server.packs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class PackResourceManager implements ResourceManager {
    private final Path packsDir;
    private final VanillaPackResources vanilla;

    public PackResourceManager(Path packsDir, VanillaPackResources vanilla) {
        this.packsDir = packsDir;
        this.vanilla = vanilla;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        if (Files.isDirectory(packsDir)) {
            try (var packs = Files.list(packsDir)) {
                // Only folder packs count, tried in file-name order with the first match winning;
                // the game also reads zip packs and follows the selected pack order.
                for (Path pack : packs.sorted().toList()) {
                    Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
                    if (Files.isRegularFile(file)) {
                        return Optional.of(() -> Files.newInputStream(file));
                    }
                }
            } catch (java.io.IOException e) {
                return Optional.empty();
            }
        }
        return vanilla.find(id);
    }
}
