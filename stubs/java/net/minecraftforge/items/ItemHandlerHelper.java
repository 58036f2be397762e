// Stand-in for Forge's net.minecraftforge.items.ItemHandlerHelper: inserting across a handler's slots, giving
// items to a player, and the stacking checks.
package net.minecraftforge.items;

import java.util.Objects;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.wrapper.PlayerMainInvWrapper;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in turn; returns what is left. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) {
            return stack;
        }
        for (int slot = 0; slot < dest.getSlots() && !stack.m_41619_(); slot++) {
            stack = dest.insertItem(slot, stack, simulate);
        }
        return stack;
    }

    /** Fills slots already holding a matching stack first, then empty slots; returns what is left. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) {
            return stack;
        }
        if (!stack.m_41753_()) {
            return insertItem(inventory, stack, simulate);
        }
        for (int slot = 0; slot < inventory.getSlots() && !stack.m_41619_(); slot++) {
            if (canItemStacksStackRelaxed(inventory.getStackInSlot(slot), stack)) {
                stack = inventory.insertItem(slot, stack, simulate);
            }
        }
        for (int slot = 0; slot < inventory.getSlots() && !stack.m_41619_(); slot++) {
            if (inventory.getStackInSlot(slot).m_41619_()) {
                stack = inventory.insertItem(slot, stack, simulate);
            }
        }
        return stack;
    }

    /** Puts the stack into the player's main inventory (the preferred slot first); drops the rest at the player. */
    public static void giveItemToPlayer(Player player, ItemStack stack, int preferredSlot) {
        if (stack.m_41619_()) {
            return;
        }
        IItemHandler inventory = new PlayerMainInvWrapper(player.m_150109_());
        Level level = player.m_9236_();
        ItemStack remainder = stack;
        if (preferredSlot >= 0 && preferredSlot < inventory.getSlots()) {
            remainder = inventory.insertItem(preferredSlot, stack, false);
        }
        if (!remainder.m_41619_()) {
            remainder = insertItemStacked(inventory, remainder, false);
        }
        if (!remainder.m_41619_() && !level.m_5776_()) {
            Vec3 at = player.position();
            ItemEntity entity = new ItemEntity(level, at.x, at.y + 0.5D, at.z, remainder);
            level.addFreshEntity(entity);
        }
    }

    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        return !a.m_41619_() && a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** Like canItemStacksStack, for a stack whose item stacks at all. */
    public static boolean canItemStacksStackRelaxed(ItemStack a, ItemStack b) {
        return a.m_41753_() && canItemStacksStack(a, b);
    }
}
