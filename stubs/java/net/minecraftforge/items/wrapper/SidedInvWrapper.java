// Stand-in for Forge's net.minecraftforge.items.wrapper.SidedInvWrapper: the slots a WorldlyContainer offers on
// one face, seen as an item handler.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    protected final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /** The container's own index behind the face's slot, or -1 past the face's slot list. */
    public static int getSlot(WorldlyContainer inv, int slot, Direction side) {
        int[] slots = inv.m_7071_(side);
        return slot >= 0 && slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public int getSlots() {
        return inv.m_7071_(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int index = getSlot(inv, slot, side);
        return index < 0 ? ItemStack.f_41583_ : inv.m_8020_(index);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int index = getSlot(inv, slot, side);
        if (index < 0 || stack.m_41619_() || !inv.m_7013_(index, stack) || !inv.m_7155_(index, stack, side)) {
            return stack;
        }
        return InvWrapper.insertInto(inv, index, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int index = getSlot(inv, slot, side);
        if (index < 0 || !inv.m_7157_(index, inv.m_8020_(index), side)) {
            return ItemStack.f_41583_;
        }
        // Through extractFrom no setChanged follows removeItem, unlike Forge's sided wrapper.
        return InvWrapper.extractFrom(inv, index, amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int index = getSlot(inv, slot, side);
        if (index >= 0) {
            inv.m_6836_(index, stack);
        }
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int index = getSlot(inv, slot, side);
        return index >= 0 && inv.m_7013_(index, stack);
    }
}
