/*
 * Draws a glow over container slots whose items are still missing, once vanilla has finished
 * drawing the slots. The menu's slot list is handed to SlotGlowRenderer on every frame, except in
 * the creative inventory.
 */
package io.github.evvanor.materialchecklist.client.mixin;

import io.github.evvanor.materialchecklist.client.render.SlotGlowRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
    @Shadow
    @Final
    protected AbstractContainerMenu menu;

    /**
     * Injecting at TAIL runs after the rest of extractSlots, so the glow is drawn on top of
     * whatever that method drew.
     */
    @Inject(method = "extractSlots", at = @At("TAIL"))
    private void materialchecklist$glowMissingSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        // The creative inventory gets no slot glow.
        if ((Object) this instanceof CreativeModeInventoryScreen) {
            return;
        }
        SlotGlowRenderer.draw(graphics, menu.slots);
    }
}
