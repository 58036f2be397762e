/*
 * Reports changes in Forge's item-handler-backed slots to RotTransactions: after set returns, the
 * slot is recorded as changed, and after remove returns, the slot and the removed stack are
 * recorded.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SlotItemHandler.class, remap = false)
public abstract class SlotItemHandlerMixin {

    /**
     * remap = true is needed here because the class-level remap = false would otherwise stop set
     * and remove, which are game methods, from being mapped.
     */
    @Inject(method = "set", at = @At("RETURN"), remap = true)
    private void sona$set(ItemStack stack, CallbackInfo ci) {
        RotTransactions.recordSlotChange((Slot) (Object) this);
    }

    @Inject(method = "remove", at = @At("RETURN"), remap = true)
    private void sona$remove(int count, CallbackInfoReturnable<ItemStack> cir) {
        // Hooked at RETURN so cir already holds the stack that was actually taken out.
        RotTransactions.recordRemoved((Slot) (Object) this, cir.getReturnValue());
    }
}
