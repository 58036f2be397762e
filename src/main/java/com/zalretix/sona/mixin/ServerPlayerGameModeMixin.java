/*
 * Makes each call to ServerPlayerGameMode.useItemOn run as a callback of
 * RotTransactions.runBlockInteraction, which gets the player, level and target block position and
 * returns the InteractionResult.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @WrapMethod(method = "useItemOn")
    private InteractionResult sona$observeBlockInteraction(ServerPlayer player, Level level, ItemStack stack,
                                                           InteractionHand hand, BlockHitResult hit,
                                                           Operation<InteractionResult> original) {
        // The position comes from the hit result's m_82425_; all five arguments reach the original
        // unchanged, and the caller sees whatever runBlockInteraction returns.
        return RotTransactions.runBlockInteraction(player, level, hit.m_82425_(),
                () -> original.call(player, level, stack, hand, hit));
    }
}
