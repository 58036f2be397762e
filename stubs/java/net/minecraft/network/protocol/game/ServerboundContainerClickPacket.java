// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClickPacket: a click in the
// open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.world.inventory.ClickType;

public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
}
