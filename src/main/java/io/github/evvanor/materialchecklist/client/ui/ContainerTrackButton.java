package io.github.evvanor.materialchecklist.client.ui;

import io.github.evvanor.materialchecklist.client.ProgressModel;
import io.github.evvanor.materialchecklist.client.TrackedController;
import io.github.evvanor.materialchecklist.client.mixin.AbstractContainerScreenAccessor;
import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A track toggle drawn on container screens, placed just above the top right
 * corner of the container panel. The label is refreshed every frame, since
 * what the click will do depends on whether the block is already tracked.
 */
public final class ContainerTrackButton {

    private static final int WIDTH = 78;
    private static final int HEIGHT = 16;

    private ContainerTrackButton() {
    }

    /** Registers the container button against every opened container screen. */
    public static void register() {
        // Runs after each screen's init, so the button is added again whenever the screen is
        // re-initialised.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Any container screen qualifies except the player's own inventory screens.
            if (!(screen instanceof AbstractContainerScreen<?> containerScreen)
                    || screen instanceof InventoryScreen
                    || screen instanceof CreativeModeInventoryScreen) {
                // The player's own inventories are skipped.
                return;
            }

            // Recount once the screen closes, since its contents may have changed.
            ScreenEvents.remove(screen).register(closed -> ProgressModel.refreshSoon());

            // The close listener above is registered before these checks, so closing any container
            // triggers a recount even when no button is shown. The target block comes from the
            // crosshair at the moment the screen opens.
            BlockPos pos = lookedAtContainer(client);
            if (pos == null || !ClientNet.serverHasMod() || ProjectStore.active().isEmpty()) {
                return;
            }

            AbstractContainerScreenAccessor panel = (AbstractContainerScreenAccessor) containerScreen;
            // The button is right-aligned with the panel and sits above it. Its y is clamped at 2,
            // so topPos 10 gives 2 instead of -8.
            int x = panel.materialchecklist$leftPos() + panel.materialchecklist$imageWidth() - WIDTH;
            int y = Math.max(2, panel.materialchecklist$topPos() - HEIGHT - 2);
            Button button = Button.builder(label(client, pos), b -> TrackedController.toggle(client, pos))
                    .bounds(x, y, WIDTH, HEIGHT)
                    .build();
            // Added through Screens.getWidgets so it is drawn and receives clicks like the
            // screen's own widgets.
            Screens.getWidgets(screen).add(button);

            // The label is re-read each frame because toggling changes the tracked state while the
            // screen stays open.
            ScreenEvents.beforeExtract(screen).register((s, graphics, mouseX, mouseY, delta) ->
                    button.setMessage(label(client, pos)));
        });
    }

    private static Component label(Minecraft client, BlockPos pos) {
        return Component.translatable(TrackedController.isTracked(client, pos)
                ? "materialchecklist.track.button_on"
                : "materialchecklist.track.button_off");
    }

    /**
     * The block the player is looking at, or null when the crosshair is not on
     * a block whose block entity is a container.
     */
    private static BlockPos lookedAtContainer(Minecraft client) {
        if (client.level != null
                && client.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            // Only blocks whose block entity is a Container count; any other block yields null.
            return client.level.getBlockEntity(pos) instanceof Container ? pos : null;
        }
        return null;
    }
}
