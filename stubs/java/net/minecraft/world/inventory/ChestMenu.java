// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a container's slots, then the player's 36.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            m_38897_(new Slot(container, slot));
        }
        // Player slots go in as 0 to 35; Minecraft adds 9 to 35 first, then hotbar 0 to 8.
        for (int slot = 0; slot < 36; slot++) {
            m_38897_(new Slot(playerInventory, slot));
        }
    }
}
