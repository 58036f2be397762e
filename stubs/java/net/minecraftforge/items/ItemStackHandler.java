// Stand-in for Forge's net.minecraftforge.items.ItemStackHandler: an item handler over its own list of stacks.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) {
        this.stacks = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = stacks.get(slot);
        if (!existing.m_41619_() && !ItemHandlerHelper.canItemStacksStack(stack, existing)) {
            return stack;
        }
        int room = Math.min(getSlotLimit(slot), stack.m_41741_()) - existing.m_41613_();
        int moved = Math.min(room, stack.m_41613_());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            if (existing.m_41619_()) {
                // Always stores a copy; Forge's handler stores the given stack itself when all of
                // it fits.
                stacks.set(slot, stack.m_255036_(moved));
            } else {
                existing.m_41769_(moved);
            }
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        // Not capped at the stack's max size, as Forge's extractItem is.
        int taken = Math.min(amount, existing.m_41613_());
        if (taken <= 0) {
            return ItemStack.f_41583_;
        }
        if (simulate) {
            return existing.m_255036_(taken);
        }
        ItemStack extracted = existing.m_41620_(taken);
        if (existing.m_41619_()) {
            stacks.set(slot, ItemStack.f_41583_);
        }
        onContentsChanged(slot);
        return extracted;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    protected void onContentsChanged(int slot) {
    }
}
