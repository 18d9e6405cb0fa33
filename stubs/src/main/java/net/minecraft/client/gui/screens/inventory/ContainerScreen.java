// Stand-in for Minecraft's ContainerScreen: the chest-like screen of an opened container.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ContainerScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public ContainerScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Rows come from the slot count less the 36 player slots; the game's ContainerScreen takes
        // them from its ChestMenu.
        int rows = (menu.slots.size() - 36) / 9;
        imageHeight = 114 + rows * 18;
    }
}
