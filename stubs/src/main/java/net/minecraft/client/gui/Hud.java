// Stand-in for the in-game HUD's action-bar overlay.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
    }

    /** The action-bar message now shown, or null. */
    public Component overlayMessage() {
        return overlayMessage;
    }
}
