/*
 * Wraps another item handler and passes every call straight through, so slot counts, limits,
 * validity checks, inserts and extracts behave exactly like the delegate's; the wrapper holds no
 * state beyond that one field.
 */
package com.zalretix.sona.manager;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * An item handler that forwards every call to {@link #delegate}, so rot locations resolve to the delegate.
 */
public class RotItemHandlerWrapper implements IItemHandler {

    /**
     * Package-private, so other classes in this package can read the handler behind the wrapper.
     */
    final IItemHandler delegate;

    public RotItemHandlerWrapper(IItemHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getSlots() {
        return delegate.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return delegate.getStackInSlot(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Simulated and real inserts both go to the delegate unchanged, and the remainder returned
        // is the delegate's own.
        return delegate.insertItem(slot, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return delegate.extractItem(slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return delegate.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return delegate.isItemValid(slot, stack);
    }
}
