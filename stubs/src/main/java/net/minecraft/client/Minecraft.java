// Stand-in for Minecraft's client: the player, the level, the GUI, queued tasks and resources.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackResourceManager;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public ClientPacketListener connection;
    private final Path gameDirectory;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final VanillaPackResources vanillaPack = new VanillaPackResources();
    private final PackResourceManager resourceManager;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.resourceManager = new PackResourceManager(gameDirectory.resolve("resourcepacks"), vanillaPack);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Path gameDirectory() {
        return gameDirectory;
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
    }

    /** Runs {@code task} on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public VanillaPackResources getVanillaPackResources() {
        return vanillaPack;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** A container screen puts its menu in use; closing it goes back to the player's own, cursor and all. */
    public void onScreenChanged(Screen old, Screen next) {
        if (player == null) return;
        ItemStack carried = player.containerMenu.getCarried();
        player.containerMenu = next instanceof AbstractContainerScreen<?> container ? container.getMenu() : player.inventoryMenu;
        player.containerMenu.setCarried(carried);
    }

    /** One client tick: queued tasks, payloads that arrived, then the tick event. */
    public void tick() {
        runTasks();
        Wire.deliverToClient(this);
        // Only END_CLIENT_TICK fires in this stub; with Fabric API on the real client,
        // START_CLIENT_TICK also fires at the start of each tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
