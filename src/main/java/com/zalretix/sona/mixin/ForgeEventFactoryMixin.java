/*
 * Intercepts the event-bus post inside Forge's player pre-tick and post-tick hooks. For server
 * players, every listener then runs inside RotTransactions.runAutomation for that player.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ForgeEventFactory.class, remap = false)
public abstract class ForgeEventFactoryMixin {

    @WrapOperation(method = {"onPlayerPreTick", "onPlayerPostTick"},
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"))
    private static boolean sona$observeListener(IEventBus bus, Event event, Operation<Boolean> original) {
        // Only player tick events whose player is a ServerPlayer are wrapped; any other event, or
        // a tick for another player type, goes through the original call unchanged.
        if (event instanceof TickEvent.PlayerTickEvent tick && tick.player instanceof ServerPlayer player) {
            // The two-argument post takes a dispatcher, so each listener is invoked in its own
            // automation scope rather than the whole post being wrapped once.
            return bus.post(event, (listener, dispatched) ->
                    RotTransactions.runAutomation(player, () -> listener.invoke(dispatched)));
        }
        return original.call(bus, event);
    }
}
