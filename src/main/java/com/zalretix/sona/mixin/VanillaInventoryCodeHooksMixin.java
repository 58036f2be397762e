/*
 * Puts Forge's hopper transfer code under RotTransactions. A whole extractHook call runs inside
 * runContainer, and each non-simulated extraction made in its lambda reports the taken stack
 * through recordSource. Each putStackInInventoryAllSlots call runs inside runInsert.
 * getItemHandler is changed so that a hopper finds no handler when the block entity at the
 * looked-up position reports itself locked.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.zalretix.sona.accessor.mixin.IBaseContainerBlockEntityAccessor;
import com.zalretix.sona.manager.RotTransactions;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.VanillaInventoryCodeHooks;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(VanillaInventoryCodeHooks.class)
public abstract class VanillaInventoryCodeHooksMixin {

    /**
     * runContainer receives the hopper and level and returns what the original returned.
     */
    @WrapMethod(method = "extractHook", remap = false)
    private static Boolean sona$extract(Level level, Hopper destination, Operation<Boolean> original) {
        return RotTransactions.runContainer(destination, level, () -> original.call(level, destination));
    }

    /**
     * Targets the lambda$extractHook$0 body, so only extractItem calls made there are wrapped and
     * not those elsewhere in Forge.
     */
    @WrapOperation(method = "lambda$extractHook$0",
            remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/items/IItemHandler;extractItem(IIZ)Lnet/minecraft/world/item/ItemStack;",
                    remap = false))
    private static ItemStack sona$source(IItemHandler handler, int slot, int count, boolean simulate,
                                         Operation<ItemStack> original) {
        ItemStack extracted = original.call(handler, slot, count, simulate);
        // Only real extractions are recorded; the stack passed on may be empty when nothing was
        // taken.
        if (!simulate) {
            RotTransactions.recordSource(extracted);
        }
        return extracted;
    }

    @WrapMethod(method = "putStackInInventoryAllSlots", remap = false)
    private static ItemStack sona$insert(BlockEntity source, Object destination, IItemHandler handler, ItemStack stack,
                                         Operation<ItemStack> original) {
        // Passes slot -1 and simulate false, since this call has no slot index or simulate flag of
        // its own; the source and destination go to the original unchanged.
        return RotTransactions.runInsert(handler, -1, stack, false,
                () -> original.call(source, destination, handler, stack));
    }

    // Hides locked containers from hoppers.
    @Inject(method = "getItemHandler(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/entity/Hopper;Lnet/minecraft/core/Direction;)Ljava/util/Optional;",
            remap = false,
            cancellable = true,
            at = @At("RETURN"),
            locals = LocalCapture.CAPTURE_FAILSOFT)
    private static void onGetItemHandler(Level level, Hopper hopper, Direction hopperFacing,
                                         CallbackInfoReturnable<Optional<Pair<IItemHandler, Object>>> cir,
                                         double x, double y, double z) {
        // x, y and z are captured from the target's locals with CAPTURE_FAILSOFT, so a different
        // local layout makes the injector skip instead of failing. Only a present result whose
        // block entity at the Mth.m_14107_ position implements IBaseContainerBlockEntityAccessor
        // and reports isLocked() becomes empty; an empty lookup or any other block entity leaves
        // the result untouched.
        if (cir.getReturnValue().isPresent() && level.m_7702_(new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y),
                Mth.m_14107_(z))) instanceof IBaseContainerBlockEntityAccessor baseContainerBlockEntityAccessor
                && baseContainerBlockEntityAccessor.isLocked()) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
