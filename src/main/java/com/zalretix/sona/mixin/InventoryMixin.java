/*
 * Hooks the player Inventory so RotTransactions sees slot traffic. Reads via getItem and
 * getSelected get a before-access call at HEAD and a record-read call with the returned stack at
 * RETURN. Writes via removeItem and setItem get before-change and record-change calls around them.
 * Item ticks run through RotManager.runInventoryTick, inside an automation scope for server
 * players. addResource is routed through runContainerInsert.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.zalretix.sona.manager.RotManager;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMixin {
    /**
     * Used only in sona$add, where f_35978_.m_9236_() is passed to runContainerInsert.
     */
    @Shadow @Final public Player f_35978_;
    /**
     * Passed as the slot for both getSelected hooks.
     */
    @Shadow public int f_35977_;

    @Inject(method = "getItem", at = @At("HEAD"))
    private void sona$beforeRead(int slot, CallbackInfoReturnable<ItemStack> cir) {
        // Runs before the read so RotTransactions can act on the slot first; the RETURN hook then
        // records the stack the read produced.
        RotTransactions.beforeInventoryAccess((Inventory) (Object) this, slot);
    }

    @Inject(method = "getItem", at = @At("RETURN"))
    private void sona$rememberRead(int slot, CallbackInfoReturnable<ItemStack> cir) {
        RotTransactions.recordInventoryRead((Inventory) (Object) this, slot, cir.getReturnValue());
    }

    @Inject(method = "getSelected", at = @At("HEAD"))
    private void sona$beforeSelected(CallbackInfoReturnable<ItemStack> cir) {
        // getSelected takes no slot, so both of its hooks pass f_35977_ instead.
        RotTransactions.beforeInventoryAccess((Inventory) (Object) this, this.f_35977_);
    }

    @Inject(method = "getSelected", at = @At("RETURN"))
    private void sona$rememberSelected(CallbackInfoReturnable<ItemStack> cir) {
        RotTransactions.recordInventoryRead((Inventory) (Object) this, this.f_35977_, cir.getReturnValue());
    }

    /**
     * Removal is bracketed: beforeInventoryChange at HEAD and recordInventoryChange at each
     * return, with the same slot.
     */
    @Inject(method = "removeItem(II)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"))
    private void sona$beforeRemove(int slot, int count, CallbackInfoReturnable<ItemStack> cir) {
        RotTransactions.beforeInventoryChange((Inventory) (Object) this, slot);
    }

    @Inject(method = "removeItem(II)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"))
    private void sona$afterRemove(int slot, int count, CallbackInfoReturnable<ItemStack> cir) {
        RotTransactions.recordInventoryChange((Inventory) (Object) this, slot);
    }

    @Inject(method = "setItem", at = @At("HEAD"))
    private void sona$beforeWrite(int slot, ItemStack stack, CallbackInfo ci) {
        RotTransactions.beforeInventoryChange((Inventory) (Object) this, slot);
    }

    @Inject(method = "setItem", at = @At("RETURN"))
    private void sona$afterWrite(int slot, ItemStack stack, CallbackInfo ci) {
        RotTransactions.recordInventoryChange((Inventory) (Object) this, slot);
    }

    /**
     * This add overload gets only a HEAD hook, with the slot it was given.
     */
    @Inject(method = "add(ILnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"))
    private void sona$beforeAdd(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        RotTransactions.beforeInventoryChange((Inventory) (Object) this, slot);
    }

    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;onInventoryTick(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;II)V", remap = false))
    private void sona$tickItem(ItemStack stack, Level level, Player owner, int slot, int selected, Operation<Void> original) {
        // Server players have their item ticks wrapped in an automation scope; for any other owner
        // the tick still passes through runInventoryTick, but without that scope.
        if (owner instanceof ServerPlayer serverPlayer) {
            RotTransactions.runAutomation(serverPlayer, () -> RotManager.runInventoryTick((Inventory) (Object) this, stack, slot,
                    () -> original.call(stack, level, owner, slot, selected)));
        } else {
            RotManager.runInventoryTick((Inventory) (Object) this, stack, slot, () -> original.call(stack, level, owner, slot, selected));
        }
    }

    @WrapMethod(method = "addResource(ILnet/minecraft/world/item/ItemStack;)I")
    private int sona$add(int slot, ItemStack input, Operation<Integer> original) {
        // source is taken before the original call, which itself receives input.
        ItemStack source = input.m_41777_();
        // The supplier builds the remainder by calling source.m_255036_ with the count the
        // original returns, and the m_41613_() of whatever runContainerInsert returns becomes this
        // method's result.
        ItemStack remainder = RotTransactions.runContainerInsert((Inventory) (Object) this, slot, input,
                this.f_35978_.m_9236_(), () -> source.m_255036_(original.call(slot, input)));
        return remainder.m_41613_();
    }
}
