// Stand-in for Minecraft's LocalPlayer: the client's view of the player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Minecraft keeps both menus in Player, not here.
 */
public class LocalPlayer extends Player {
    public final AbstractContainerMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public LocalPlayer(State state) {
        super(state);
        this.inventoryMenu = new AbstractContainerMenu(null, state.inventory);
        this.containerMenu = inventoryMenu;
    }
}
