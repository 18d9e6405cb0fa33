package io.github.evvanor.materialchecklist.client.render;

import io.github.evvanor.materialchecklist.client.ProgressModel;
import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.core.math.Pulse;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Overlay on container slots: fills the missing slots with a gold wash and strokes a three-pixel outline
 * around each slot's edge, pulsing on the shared {@link Pulse}. Toggled by the {@code glowMissingSlots} setting.
 */
public final class SlotGlowRenderer {

    /** 0xRRGGBB fill; the alpha is supplied dynamically by the pulse. */
    private static final int GOLD_RGB = 0xFFC400;
    private static final float RING_ALPHA = 1.0f;
    private static final float MID_ALPHA = 0.70f;
    private static final float OUTER_ALPHA = 0.40f;
    /** Background wash under the slot. */
    private static final float WASH_ALPHA = 0.28f;
    private static final int SLOT_SIZE = 16;

    private SlotGlowRenderer() {
    }

    /** Draws the pulsing gold wash + 3-px outline on each missing slot of {@code slots}. */
    public static void draw(GuiGraphicsExtractor graphics, List<Slot> slots) {
        if (!ConfigIo.get().glowMissingSlots) {
            return;
        }
        // Same pulse as the in-world search highlight.
        float pulse = Pulse.at(System.currentTimeMillis(), HighlightRenderer.PULSE_PERIOD_MS, HighlightRenderer.PULSE_FLOOR);
        for (Slot slot : slots) {
            // Skip the player's own inventory slots.
            if (slot.container instanceof Inventory) {
                continue;
            }
            // Skip inactive slots.
            if (!slot.isActive()) {
                continue;
            }
            if (!ProgressModel.isMissing(slot.getItem())) {
                continue;
            }
            int x = slot.x;
            int y = slot.y;
            // Wash alpha 0.28 is scaled by the pulse: at the floor of 0.6 it is 0.168, i.e. 43 of
            // 255.
            graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, argb(WASH_ALPHA * pulse));
            // Three 1-px rings around the slot, fading from solid at the edge to faint outward.
            graphics.outline(x - 3, y - 3, SLOT_SIZE + 6, SLOT_SIZE + 6, argb(OUTER_ALPHA * pulse));
            graphics.outline(x - 2, y - 2, SLOT_SIZE + 4, SLOT_SIZE + 4, argb(MID_ALPHA * pulse));
            // The rings sit 1, 2 and 3 px outside the 16-px slot, so they are 18, 20 and 22 px
            // wide and never cover the slot itself.
            graphics.outline(x - 1, y - 1, SLOT_SIZE + 2, SLOT_SIZE + 2, argb(RING_ALPHA * pulse));
        }
    }

    private static int argb(float alpha) {
        // The clamp keeps alphas outside 0..1 from spilling past one byte.
        int a = Math.clamp(Math.round(alpha * 255f), 0, 255);
        // The alpha fills the top byte over the RGB; values of 128 or more make the int negative,
        // which is still a valid ARGB color.
        return (a << 24) | GOLD_RGB;
    }
}
