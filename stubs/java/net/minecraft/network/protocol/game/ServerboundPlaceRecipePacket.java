// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket: the recipe book asks
// to lay a recipe into the open menu (all of it when shift is held).
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceLocation;

public record ServerboundPlaceRecipePacket(int containerId, ResourceLocation recipe, boolean shiftDown) {
}
