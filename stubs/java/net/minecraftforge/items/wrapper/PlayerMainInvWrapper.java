// Stand-in for Forge's net.minecraftforge.items.wrapper.PlayerMainInvWrapper: the 36 main slots of a player's
// inventory as an item handler.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

public class PlayerMainInvWrapper extends InvWrapper {
    private final Inventory inventory;

    public PlayerMainInvWrapper(Inventory inventory) {
        super(inventory);
        this.inventory = inventory;
    }

    @Override
    public int getSlots() {
        return inventory.f_35974_.size();
    }
}
