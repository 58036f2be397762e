// Stand-in for Forge's net.minecraftforge.items.wrapper.InvWrapper: a vanilla Container seen as an item handler.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return stack.m_41619_() || !inv.m_7013_(slot, stack) ? stack : insertInto(inv, slot, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return extractFrom(inv, slot, amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.m_7013_(slot, stack);
    }

    /** Merges the stack into the container slot (or fills it when empty); returns what did not fit. */
    static ItemStack insertInto(Container inv, int slot, ItemStack stack, boolean simulate) {
        ItemStack existing = inv.m_8020_(slot);
        if (!existing.m_41619_() && !ItemHandlerHelper.canItemStacksStack(stack, existing)) {
            return stack;
        }
        int moved = Math.min(stack.m_41613_(), Math.min(inv.m_6893_(), stack.m_41741_()) - existing.m_41613_());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            if (existing.m_41619_()) {
                // Stores a copy; Forge's InvWrapper puts the given stack itself in an empty slot
                // when all of it fits.
                inv.m_6836_(slot, stack.m_255036_(moved));
            } else {
                existing.m_41769_(moved);
                inv.m_6836_(slot, existing);
            }
            inv.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    static ItemStack extractFrom(Container inv, int slot, int amount, boolean simulate) {
        ItemStack existing = inv.m_8020_(slot);
        int taken = Math.min(amount, existing.m_41613_());
        if (taken <= 0) {
            return ItemStack.f_41583_;
        }
        // Unlike Forge's InvWrapper, no container setChanged call follows removeItem here.
        return simulate ? existing.m_255036_(taken) : inv.m_7407_(slot, taken);
    }
}
