/*
 * Lets RotTransactions see through Forge's SidedInvWrapper. Through IRotInventoryView it exposes
 * the wrapped WorldlyContainer and maps a handler slot to a container slot for the wrapper's side.
 * It also routes insertItem through RotTransactions.runInsert with this wrapper as the handler.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.zalretix.sona.accessor.mixin.IRotInventoryView;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = SidedInvWrapper.class, remap = false)
public abstract class SidedInvWrapperMixin implements IRotInventoryView {

    @Shadow @Final protected WorldlyContainer inv;

    @Shadow @Final protected Direction side;

    /**
     * The slot argument is ignored, since every slot of this wrapper lives in the same inv.
     */
    @Override
    public Object sona$rotInventory(int slot) {
        return this.inv;
    }

    @Override
    public int sona$rotSlot(int slot) {
        // Handler slot numbers here count only the slots open on this side, so the side is needed
        // to turn one into a container index.
        return SidedInvWrapper.getSlot(this.inv, slot, this.side);
    }

    @WrapMethod(method = "insertItem")
    private ItemStack sona$insert(int slot, ItemStack stack, boolean simulate, Operation<ItemStack> original) {
        // Simulated inserts are routed too, with their simulate flag passed on, so runInsert
        // receives every insert call.
        return RotTransactions.runInsert((IItemHandler) this, slot, stack, simulate,
                () -> original.call(slot, stack, simulate));
    }
}
