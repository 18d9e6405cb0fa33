/*
 * Sets up the client. It registers four rebindable keys in one category and hooks up client
 * networking, the highlight renderer, the HUD and the container track button. On disconnect it
 * wipes the per-server client state. On every client tick it first lets ProgressModel recount and
 * request counts, then handles key presses. Keys act only while a player is in a world with no
 * screen open.
 */
package io.github.evvanor.materialchecklist.client;

import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.client.hud.ChecklistHud;
import io.github.evvanor.materialchecklist.client.net.ClientNet;
import io.github.evvanor.materialchecklist.client.ocr.GameFont;
import io.github.evvanor.materialchecklist.client.render.HighlightRenderer;
import io.github.evvanor.materialchecklist.client.ui.ChecklistScreen;
import io.github.evvanor.materialchecklist.client.ui.ContainerTrackButton;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MaterialChecklistClient implements ClientModInitializer {

    /**
     * Registers the category materialchecklist:main, which groups all four keys below in the
     * controls screen.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("materialchecklist", "main"));

    /**
     * The numbers are default keys only (GLFW key codes of M, H, K and N); players can rebind them.
     */
    public static final KeyMapping OPEN_KEY = new KeyMapping("key.materialchecklist.open", 77, CATEGORY);
    public static final KeyMapping HUD_KEY = new KeyMapping("key.materialchecklist.hud", 72, CATEGORY);
    public static final KeyMapping TRACK_KEY = new KeyMapping("key.materialchecklist.track", 75, CATEGORY);
    public static final KeyMapping FIND_KEY = new KeyMapping("key.materialchecklist.find", 78, CATEGORY);

    @Override
    public void onInitializeClient() {
        KeyMappingHelper.registerKeyMapping(OPEN_KEY);
        KeyMappingHelper.registerKeyMapping(HUD_KEY);
        KeyMappingHelper.registerKeyMapping(TRACK_KEY);
        KeyMappingHelper.registerKeyMapping(FIND_KEY);

        ClientNet.register();
        HighlightRenderer.register();
        ChecklistHud.register();
        ContainerTrackButton.register();

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Nothing of one server may follow the player to the next: progress, tracked
            // containers, the highlight and the cached indexes are all dropped.
            ProgressModel.clear();
            TrackedController.clear();
            FindController.clear();
            ItemIndex.invalidate();
            GameFont.invalidate();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ProgressModel.tick(client);
            handleKeys(client);
        });
    }

    private static void handleKeys(Minecraft client) {
        // consumeClick acts on the press, not the hold, so no debounce is needed.
        boolean inWorld = client.player != null && client.level != null
                && client.gui.screen() == null;

        // Every queued click is drained even when inWorld is false, so presses made while a screen
        // was open are thrown away instead of firing once it closes.
        while (OPEN_KEY.consumeClick()) {
            if (inWorld) {
                // inWorld was computed once before these loops, so if several keys are pressed in
                // the same tick, the later ones still act even after this screen has opened.
                client.setScreenAndShow(new ChecklistScreen(null));
            }
        }
        while (HUD_KEY.consumeClick()) {
            if (inWorld) {
                // Flips and persists the flag. ProgressModel asks the server for counts only while
                // the HUD is visible or a screen is open, so hiding the HUD in the world also
                // stops those requests.
                ConfigIo.get().hudVisible = !ConfigIo.get().hudVisible;
                ConfigIo.save();
                // Reads the flag after the flip, so the message names the new state.
                Hud.say(client, Component.translatable(ConfigIo.get().hudVisible
                        ? "materialchecklist.status.hud_on" : "materialchecklist.status.hud_off"));
            }
        }
        while (TRACK_KEY.consumeClick()) {
            if (inWorld) {
                TrackedController.toggleLookedAt(client);
            }
        }
        while (FIND_KEY.consumeClick()) {
            if (inWorld) {
                FindController.find(client);
            }
        }
    }
}
