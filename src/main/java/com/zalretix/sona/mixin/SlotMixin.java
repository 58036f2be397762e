/*
 * Records changes on the base Slot class: each set and remove is reported after it returns, with
 * the removed stack for remove, and each setChanged call is reported before its body runs.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public abstract class SlotMixin {

    /**
     * At RETURN the slot already holds the new stack when it is recorded.
     */
    @Inject(method = "set", at = @At("RETURN"))
    private void sona$recordSet(ItemStack itemStack, CallbackInfo ci) {
        RotTransactions.recordSlotChange((Slot) (Object) this);
    }

    @Inject(method = "remove", at = @At("RETURN"))
    private void sona$recordRemove(int amount, CallbackInfoReturnable<ItemStack> cir) {
        // The returned stack is what was actually removed, which can be smaller than amount or
        // empty.
        RotTransactions.recordRemoved((Slot) (Object) this, cir.getReturnValue());
    }

    /**
     * HEAD rather than RETURN, so the change is recorded before setChanged's own body runs.
     */
    @Inject(method = "setChanged", at = @At("HEAD"))
    private void sona$recordChanged(CallbackInfo ci) {
        RotTransactions.recordSlotChange((Slot) (Object) this);
    }
}
