/*
 * Hooks ItemStackHandler so RotTransactions sees every slot read, write, extraction and insertion.
 * Reads are bracketed by beforeHandlerAccess and recordHandlerRead. Writes and real extractions
 * are bracketed by beforeHandlerChange and recordHandlerChange, and a real extraction also records
 * the stack it returned. Insertion is routed whole through runInsert.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStackHandler.class, remap = false)
public abstract class ItemStackHandlerMixin {

    @Inject(method = "getStackInSlot", at = @At("HEAD"))
    private void sona$beforeRead(int slot, CallbackInfoReturnable<ItemStack> cir) {
        RotTransactions.beforeHandlerAccess((IItemHandler) this, slot);
    }

    @Inject(method = "getStackInSlot", at = @At("RETURN"))
    private void sona$identifyRead(int slot, CallbackInfoReturnable<ItemStack> cir) {
        // The returned stack is passed on with its slot.
        RotTransactions.recordHandlerRead((IItemHandler) this, slot, cir.getReturnValue());
    }

    @Inject(method = "setStackInSlot", at = @At("HEAD"))
    private void sona$beforeWrite(int slot, ItemStack stack, CallbackInfo ci) {
        RotTransactions.beforeHandlerChange((IItemHandler) this, slot);
    }

    @Inject(method = "setStackInSlot", at = @At("RETURN"))
    private void sona$afterWrite(int slot, ItemStack stack, CallbackInfo ci) {
        RotTransactions.recordHandlerChange((IItemHandler) this, slot);
    }

    @Inject(method = "extractItem", at = @At("HEAD"))
    private void sona$beforeExtract(int slot, int amount, boolean simulate, CallbackInfoReturnable<ItemStack> cir) {
        // A simulated extraction only reads, so it is reported as access rather than as a change.
        if (simulate) {
            RotTransactions.beforeHandlerAccess((IItemHandler) this, slot);
        } else {
            RotTransactions.beforeHandlerChange((IItemHandler) this, slot);
        }
    }

    @Inject(method = "extractItem", at = @At("RETURN"))
    private void sona$afterExtract(int slot, int amount, boolean simulate, CallbackInfoReturnable<ItemStack> cir) {
        // Simulated extractions record nothing; a real one records the extracted stack first, then
        // the slot change.
        if (!simulate) {
            RotTransactions.recordExtraction((IItemHandler) this, slot, cir.getReturnValue());
            RotTransactions.recordHandlerChange((IItemHandler) this, slot);
        }
    }

    @WrapMethod(method = "insertItem")
    private ItemStack sona$insert(int slot, ItemStack stack, boolean simulate, Operation<ItemStack> original) {
        // Same routing as the InvWrapper insert: runInsert receives the handler, slot, stack and
        // simulate flag, with the original insert as a supplier.
        return RotTransactions.runInsert((IItemHandler) this, slot, stack, simulate, () -> original.call(slot, stack, simulate));
    }
}
