// Stand-in for Minecraft's net.minecraft.world.inventory.RecipeBookMenu: a menu the recipe book can lay a recipe
// into; the menu itself moves the ingredients.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(int containerId) {
        super(containerId);
    }

    public abstract void handlePlacement(boolean placeAll, ResourceLocation recipe, ServerPlayer player);
}
