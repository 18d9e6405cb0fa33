// Stand-in for Minecraft's AbstractContainerScreen: a centred panel drawing its menu's slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Only a flat panel, the title and the slot stacks are drawn; the game's screen also draws
        // its texture, labels, hover highlight, carried stack and tooltips.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        g.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        g.translate(leftPos, topPos);
        extractSlots(g, mouseX, mouseY);
        g.translate(-leftPos, -topPos);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Draws every slot's stack, in panel coordinates. */
    protected void extractSlots(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (!slot.getItem().isEmpty()) {
                g.item(slot.getItem(), slot.x, slot.y);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
