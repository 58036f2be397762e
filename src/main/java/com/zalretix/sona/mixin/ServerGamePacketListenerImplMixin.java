/*
 * Routes this player connection's container clicks, recipe placements and container button clicks
 * through RotTransactions.runMenu, and rebuilds the chat path. For chat, emptyOptional stores
 * tryHandleChat's last-seen result in a slot shared through @Share("lastSeen") and gives vanilla
 * an empty value. onHandleChat then reads that slot and does the decoding, filtering and
 * decoration itself before ChatManager.broadcastMessage sends the result. The two chat handlers
 * only work together when both fire in one handleChat call, with the store happening before the
 * isPresent call.
 */
package com.zalretix.sona.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.zalretix.sona.manager.ChatManager;
import com.zalretix.sona.manager.RotTransactions;

import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.TickablePacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.SignedMessageChain;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.util.FutureChain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin implements ServerPlayerConnection, TickablePacketListener, ServerGamePacketListener {

    /**
     * Server object: its m_18695_ gates the two menu wrappers, and its m_18707_ receives the chat
     * work.
     */
    @Shadow @Final private MinecraftServer f_9745_;

    /**
     * FutureChain whose m_241849_ queues the final chat step after filtering and decoration
     * finish.
     */
    @Shadow @Final private FutureChain f_241681_;

    /**
     * This connection's player, handed to RotTransactions and used as the chat sender.
     */
    @Shadow public ServerPlayer f_9743_;

    /**
     * Wraps only the menu.clicked call inside handleContainerClick; runMenu gets this connection's
     * player and the clicked menu, and the callback forwards all five arguments unchanged.
     */
    @WrapOperation(method = "handleContainerClick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;clicked(IILnet/minecraft/world/inventory/ClickType;Lnet/minecraft/world/entity/player/Player;)V"))
    private void sona$wrapContainerClick(AbstractContainerMenu menu, int slotId, int button, ClickType clickType,
                                         Player player, Operation<Void> original) {
        RotTransactions.runMenu(this.f_9743_, menu,
                () -> original.call(menu, slotId, button, clickType, player));
    }

    /**
     * Wraps the whole of handlePlaceRecipe; the menu given to runMenu is the player's f_36096_
     * rather than one taken from the packet.
     */
    @WrapMethod(method = "handlePlaceRecipe")
    private void sona$wrapHandlePlaceRecipe(ServerboundPlaceRecipePacket packet,
                                            Operation<Void> original) {
        // When m_18695_ is false the original runs without RotTransactions, so runMenu only sees
        // calls that pass this check.
        if (!this.f_9745_.m_18695_()) {
            original.call(packet);
            return;
        }
        RotTransactions.runMenu(this.f_9743_, this.f_9743_.f_36096_, () -> original.call(packet));
    }

    /**
     * Same shape as the recipe wrapper, applied to container button clicks.
     */
    @WrapMethod(method = "handleContainerButtonClick")
    private void sona$wrapHandleContainerButtonClick(ServerboundContainerButtonClickPacket packet,
                                                     Operation<Void> original) {
        if (!this.f_9745_.m_18695_()) {
            original.call(packet);
            return;
        }
        RotTransactions.runMenu(this.f_9743_, this.f_9743_.f_36096_, () -> original.call(packet));
    }

    /**
     * Builds the PlayerChatMessage from the packet and last-seen data; a DecodeException it throws
     * is passed to m_246889_ in onHandleChat.
     */
    @Shadow
    protected abstract PlayerChatMessage m_247340_(ServerboundChatPacket packet, LastSeenMessages lastSeenMessages) throws SignedMessageChain.DecodeException;

    @Shadow
    protected abstract Optional<LastSeenMessages> m_247189_(String string, Instant instant, LastSeenMessages.Update update);

    @Shadow
    protected abstract void m_246889_(SignedMessageChain.DecodeException decodeException);

    /**
     * Returns a future FilteredText for the given string; onHandleChat passes it the message's
     * m_245728_ value.
     */
    @Shadow
    protected abstract CompletableFuture<FilteredText> m_243132_(String string);

    // Empties the vanilla result so the default broadcast is skipped; onHandleChat takes over.
    @ModifyVariable(method = "handleChat", at = @At("STORE"), ordinal = 0)
    private Optional<LastSeenMessages> emptyOptional(Optional<LastSeenMessages> optional, @Share("lastSeen") LocalRef<Optional<LastSeenMessages>> lastSeen) {
        // With ordinal 0 this catches the first Optional<LastSeenMessages> local stored in
        // handleChat, so the shared slot holds that value and nothing else.
        lastSeen.set(optional);
        return Optional.empty();
    }

    /**
     * Runs right after emptyOptional has cleared tryHandleChat's result, before vanilla checks it.
     */
    @Inject(method = "handleChat", at = @At(value = "INVOKE", target = "Ljava/util/Optional;isPresent()Z"))
    private void onHandleChat(ServerboundChatPacket packet, CallbackInfo ci, @Share("lastSeen") LocalRef<Optional<LastSeenMessages>> lastSeen) {
        // The last-seen result is the one tryHandleChat returned, kept by emptyOptional; an empty
        // result ends the handling with nothing sent.
        Optional<LastSeenMessages> optional = lastSeen.get();
        // The decode, filter and decorate steps are wrapped in a Runnable given to
        // f_9745_.m_18707_.
        optional.ifPresent(lastSeenMessages -> this.f_9745_.m_18707_(() -> {
            PlayerChatMessage message;
            try {
                message = this.m_247340_(packet, lastSeenMessages);
            } catch (SignedMessageChain.DecodeException exception) {
                this.m_246889_(exception);
                return;
            }

            // Filtering and decoration start together; the decorator comes from
            // ForgeHooks.getServerChatSubmittedDecorator and takes the sender and the message's
            // m_245692_ content.
            CompletableFuture<FilteredText> filteredFuture = this.m_243132_(message.m_245728_());
            CompletableFuture<Component> decoratedFuture = ForgeHooks.getServerChatSubmittedDecorator().m_236961_(this.f_9743_, message.m_245692_());
            // The broadcast step is queued on f_241681_ and runs on the executor it supplies only
            // after both futures complete, so the join calls below do not block; if either future
            // fails, allOf fails and this step is skipped.
            this.f_241681_.m_241849_(executor -> CompletableFuture.allOf(filteredFuture, decoratedFuture).thenAcceptAsync(ignored -> {
                Component decoratedContent = decoratedFuture.join();
                // A null decoration drops the message with nothing broadcast.
                if (decoratedContent == null) {
                    return;
                }

                // m_241956_ puts the decorated component into the message, and m_243072_ then
                // applies the filter result's f_243010_ before ChatManager sends it as f_9743_.
                PlayerChatMessage decoratedMessage = message.m_241956_(decoratedContent)
                        .m_243072_(filteredFuture.join().f_243010_());
                ChatManager.broadcastMessage(f_9743_, decoratedMessage);
            }, executor));
        }));
    }
}
