// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own inventory screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            m_38897_(new Slot(inventory, slot));
        }
    }
}
