// Stand-in for the client's GUI state: the open screen and the HUD.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null in the world. */
    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (firing its remove event) and opens {@code next}, or none. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) {
            old.removed();
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        minecraft.onScreenChanged(old, next);
        if (next != null) {
            next.init(minecraft, WIDTH, HEIGHT);
        }
    }
}
