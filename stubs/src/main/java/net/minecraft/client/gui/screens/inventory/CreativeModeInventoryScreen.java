// Stand-in for Minecraft's CreativeModeInventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(AbstractContainerMenu menu, Inventory inventory) {
        // Unlike the game's creative screen, this stub builds no tabs or search box.
        super(menu, inventory, Component.translatable("itemGroup.inventory"));
        imageWidth = 195;
        imageHeight = 136;
    }
}
