// Stand-in for Minecraft's AbstractContainerMenu: the slots of an open container plus the cursor stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    /** The container's rows of nine slots (none for the player's own menu), then the player's 36. */
    public AbstractContainerMenu(Container container, Inventory inventory) {
        int rows = container == null ? 0 : container.getContainerSize() / 9;
        for (int i = 0; i < rows * 9; i++) {
            slots.add(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        int top = 18 + rows * 18 + 14;
        for (int i = 9; i < 36; i++) {
            slots.add(new Slot(inventory, i, 8 + (i % 9) * 18, top + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            slots.add(new Slot(inventory, i, 8 + i * 18, top + 58));
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }
}
