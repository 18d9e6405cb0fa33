/*
 * Builds a column of cycle buttons that edit the config object from ConfigIo.get() in place, plus
 * a Done button. Each setting pairs a label function with a change action. Pressing a button
 * applies the change to that object and then rebuilds its own label from it. onClose saves the
 * config and then shows the parent screen again.
 */
package io.github.evvanor.materialchecklist.client.ui;

import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.core.config.ChecklistConfig;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Quick settings panel. Changes apply to the live config immediately and are saved via
 * {@link ConfigIo#save()} when the screen closes.
 */
public final class SettingsScreen extends Screen {
    private static final int BTN_W = 220;
    private static final int BTN_H = 20;
    private static final int GAP = 4;
    /**
     * Values are stepped by next: a value not in the list moves to the next larger choice, and a
     * value at or above the last choice wraps to the first.
     */
    private static final int[] ROW_CHOICES = {5, 8, 12, 16, 20};
    private static final int[] RADIUS_CHOICES = {8, 16, 24, 32, 48, 64};
    private static final int TEXT = 0xFFFFFFFF;

    private final Screen parent;

    public SettingsScreen(Screen parent) {
        super(Component.translatable("materialchecklist.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The result is discarded; each setting call fetches the config again.
        ConfigIo.get();
        // Buttons are centred horizontally, and the first row starts below the title, which is
        // drawn at y 12.
        int x = (this.width - BTN_W) / 2;
        int y = 32;

        // Each call returns y advanced by BTN_H + GAP, which is 24, so the rows stack without
        // overlap.
        y = toggle(x, y, "hud", c -> c.hudVisible, c -> c.hudVisible = !c.hudVisible);
        y = setting(x, y, c -> Component.translatable("materialchecklist.settings.corner",
                Component.translatable("materialchecklist.corner." + c.hudCorner.name().toLowerCase(Locale.ROOT))),
                c -> c.hudCorner = c.hudCorner.next());
        y = setting(x, y, c -> Component.translatable("materialchecklist.settings.rows", c.hudRows),
                c -> c.hudRows = next(ROW_CHOICES, c.hudRows));
        y = toggle(x, y, "hide_completed", c -> c.hideCompleted, c -> c.hideCompleted = !c.hideCompleted);
        y = toggle(x, y, "stacks", c -> c.stackNotation, c -> c.stackNotation = !c.stackNotation);
        y = toggle(x, y, "ender_chest", c -> c.countEnderChest, c -> c.countEnderChest = !c.countEnderChest);
        y = toggle(x, y, "glow", c -> c.glowMissingSlots, c -> c.glowMissingSlots = !c.glowMissingSlots);
        y = setting(x, y, c -> Component.translatable("materialchecklist.settings.radius", c.radius),
                c -> c.radius = next(RADIUS_CHOICES, c.radius));

        // With seven rows starting at 32, y ends at 200, so Done goes at 208 or 28 above the
        // bottom edge, whichever is lower on screen.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> this.onClose())
                .bounds(x, Math.max(y + 8, this.height - 28), BTN_W, BTN_H).build());
    }

    private int toggle(int x, int y, String key, Function<ChecklistConfig, Boolean> get,
                       Consumer<ChecklistConfig> flip) {
        // The translation key gets the shared On or Off text as its argument, chosen from the
        // getter's current value.
        return setting(x, y, c -> Component.translatable("materialchecklist.settings." + key,
                        get.apply(c) ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF),
                flip);
    }

    /** Adds a self-relabelling cycle button and returns the next y. */
    private int setting(int x, int y, Function<ChecklistConfig, Component> label,
                        Consumer<ChecklistConfig> change) {
        // The button lambda keeps this reference, so every change and relabel acts on the object
        // fetched while the screen was being built.
        ChecklistConfig cfg = ConfigIo.get();
        this.addRenderableWidget(Button.builder(label.apply(cfg), b -> {
            change.accept(cfg);
            // The label is rebuilt after the change so that the button text shows the new value.
            b.setMessage(label.apply(cfg));
        }).bounds(x, y, BTN_W, BTN_H).build());
        return y + BTN_H + GAP;
    }

    /**
     * For RADIUS_CHOICES, 24 gives 32, 10 gives 16, and 64 gives 8.
     */
    private static int next(int[] choices, int current) {
        for (int c : choices) {
            if (c > current) {
                return c;
            }
        }
        return choices[0];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, this.title, this.width / 2, 12, TEXT);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // The config is saved before control returns to the parent screen.
        ConfigIo.save();
        this.minecraft.gui.setScreen(parent);
    }
}
