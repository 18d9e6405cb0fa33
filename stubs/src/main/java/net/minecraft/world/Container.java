// Stand-in for Minecraft's Container: numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Stacks {@code stack} into the first slots that take it; returns what did not fit. */
    default int add(ItemStack stack) {
        int left = stack.getCount();
        int max = stack.getMaxStackSize();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int slot = 0; slot < getContainerSize() && left > 0; slot++) {
                ItemStack here = getItem(slot);
                // Merges when the items match and neither stack has container contents; other
                // components are not compared, unlike Minecraft, which merges only stacks whose
                // components are all equal.
                if (pass == 0 && !here.isEmpty() && here.getItem() == stack.getItem()
                        && here.get(net.minecraft.core.component.DataComponents.CONTAINER) == null
                        && stack.get(net.minecraft.core.component.DataComponents.CONTAINER) == null) {
                    int moved = Math.min(left, max - here.getCount());
                    here.setCount(here.getCount() + moved);
                    left -= moved;
                } else if (pass == 1 && here.isEmpty()) {
                    ItemStack put = stack.copy();
                    put.setCount(Math.min(left, max));
                    setItem(slot, put);
                    left -= put.getCount();
                }
            }
        }
        return left;
    }
}
