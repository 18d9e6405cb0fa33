package io.github.evvanor.materialchecklist.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The one place messages are shown to the player. */
public final class Hud {

    private Hud() {}

    /**
     * Uses the action-bar overlay, so each message replaces the one shown before it.
     */
    public static void say(Minecraft client, Component message) {
        client.gui.hud.setOverlayMessage(message, false);
    }
}
