/*
 * Exposes through IRotInventoryView which inner handler of a CombinedInvWrapper owns a combined
 * slot, and what that slot's index is inside that handler. Both answers come from the wrapper's
 * own shadowed slot mapping.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.accessor.mixin.IRotInventoryView;

import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = CombinedInvWrapper.class, remap = false)
public abstract class CombinedInvWrapperMixin implements IRotInventoryView {

    @Shadow
    protected abstract int getIndexForSlot(int slot);

    @Shadow
    protected abstract IItemHandlerModifiable getHandlerFromIndex(int index);

    @Shadow
    protected abstract int getSlotFromIndex(int slot, int index);

    @Override
    public Object sona$rotInventory(int slot) { return getHandlerFromIndex(getIndexForSlot(slot)); }

    /**
     * The handler index is found first, then used to turn the combined slot into the handler-local
     * one.
     */
    @Override
    public int sona$rotSlot(int slot) { return getSlotFromIndex(slot, getIndexForSlot(slot)); }
}
