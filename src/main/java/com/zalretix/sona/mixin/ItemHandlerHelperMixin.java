/*
 * Routes Forge's item helper calls through RotTransactions. Stack-insertion helpers run inside
 * runInsert, and giving items to server players runs inside give. Overflow item entities that the
 * level accepts are recorded as output. The two stack-compatibility checks can also return true
 * for RotManager-tracked stacks of the same m_41720_() that RotManager groups together.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.zalretix.sona.manager.RotManager;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemHandlerHelper.class, remap = false)
public abstract class ItemHandlerHelperMixin {
    @WrapMethod(method = {"insertItem", "insertItemStacked"})
    private static ItemStack sona$insert(IItemHandler handler, ItemStack stack, boolean simulate, Operation<ItemStack> original) {
        // A null handler skips the transaction layer and goes straight to the original.
        if (handler == null) return original.call(handler, stack, simulate);
        // -1 marks that no particular slot was named, since these helpers take none.
        return RotTransactions.runInsert(handler, -1, stack, simulate, () -> original.call(handler, stack, simulate));
    }

    @WrapMethod(method = "giveItemToPlayer(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;I)V")
    private static void sona$give(Player player, ItemStack stack, int preferredSlot, Operation<Void> original) {
        // Only server players go through RotTransactions.give; other players get the original
        // behaviour.
        if (player instanceof ServerPlayer serverPlayer) {
            RotTransactions.give(serverPlayer, stack, () -> original.call(player, stack, preferredSlot));
        } else {
            original.call(player, stack, preferredSlot);
        }
    }

    @WrapOperation(method = "giveItemToPlayer(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z", remap = true))
    private static boolean sona$giveOverflow(Level level, Entity entity, Operation<Boolean> original) {
        // Only an entity the level accepted is recorded as output, and only when it is an
        // ItemEntity.
        boolean added = original.call(level, entity);
        if (added && entity instanceof ItemEntity item) RotTransactions.recordOutput(item);
        return added;
    }

    @Inject(method = "canItemStacksStack", at = @At("RETURN"), cancellable = true)
    private static void sona$stackable(ItemStack first, ItemStack second, CallbackInfoReturnable<Boolean> cir) {
        // This can only turn false into true, never the reverse. Both stacks must be rot-tracked
        // and share the same m_41720_(), rot stacking must be enabled, and RotManager must place
        // them in the same group.
        if (!cir.getReturnValueZ() && RotManager.isRotTracked(first) && RotManager.isRotTracked(second)
                && first.m_41720_() == second.m_41720_() && RotManager.isRotStackable()
                && RotManager.sameGroup(first, second)) cir.setReturnValue(true);
    }

    @Inject(method = "canItemStacksStackRelaxed", at = @At("RETURN"), cancellable = true)
    private static void sona$stackableRelaxed(ItemStack first, ItemStack second, CallbackInfoReturnable<Boolean> cir) {
        // Reuses the strict check with this cir, so the relaxed result is upgraded by the same
        // rules, but only when first.m_41753_() is true.
        if (first.m_41753_()) sona$stackable(first, second, cir);
    }
}
