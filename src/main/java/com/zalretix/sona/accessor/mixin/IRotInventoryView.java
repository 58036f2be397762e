package com.zalretix.sona.accessor.mixin;

/**
 * A wrapper inventory that can name the physical inventory and slot behind one of its slots.
 */
public interface IRotInventoryView {

    Object sona$rotInventory(int slot);

    int sona$rotSlot(int slot);
}
