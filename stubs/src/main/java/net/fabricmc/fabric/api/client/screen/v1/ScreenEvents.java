// Stand-in for Fabric API's ScreenEvents: after-init for every screen, and per-screen events.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * This stub has no before-init event, which Fabric API provides.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, w, h) -> {
                for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
            });

    private static final Map<Screen, Event<Remove>> REMOVE = new WeakHashMap<>();
    private static final Map<Screen, Event<BeforeExtract>> BEFORE_EXTRACT = new WeakHashMap<>();

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface Remove {
        void onRemove(Screen screen);
    }

    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    private ScreenEvents() {}

    /**
     * A null screen gets its own event here; Fabric API rejects null.
     */
    public static synchronized Event<Remove> remove(Screen screen) {
        return REMOVE.computeIfAbsent(screen, s -> Event.createArrayBacked(Remove.class, listeners -> closed -> {
            for (Remove l : listeners) l.onRemove(closed);
        }));
    }

    public static synchronized Event<BeforeExtract> beforeExtract(Screen screen) {
        return BEFORE_EXTRACT.computeIfAbsent(screen, s -> Event.createArrayBacked(BeforeExtract.class,
                listeners -> (sc, g, mx, my, d) -> {
                    for (BeforeExtract l : listeners) l.beforeExtract(sc, g, mx, my, d);
                }));
    }
}
