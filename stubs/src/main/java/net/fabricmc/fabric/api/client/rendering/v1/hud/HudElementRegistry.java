// Stand-in for Fabric API's HudElementRegistry: HUD layers in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** The vanilla layers (drawn by the game itself, so no element here) and the added ones, in order. */
    private static final List<Map.Entry<Identifier, HudElement>> LAYERS = new ArrayList<>(List.of(
            Map.entry(VanillaHudElements.HOTBAR, (g, d) -> {}),
            Map.entry(VanillaHudElements.OVERLAY_MESSAGE, (g, d) -> {}),
            Map.entry(VanillaHudElements.CHAT, (g, d) -> {})));

    private HudElementRegistry() {}

    public static synchronized void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        int at = LAYERS.size();
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).getKey().equals(beforeThis)) at = i;
        }
        LAYERS.add(at, Map.entry(id, element));
    }

    /** Every layer in drawing order. */
    public static synchronized List<Map.Entry<Identifier, HudElement>> layers() {
        return List.copyOf(LAYERS);
    }
}
