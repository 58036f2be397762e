// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's play connection
// on the server: chat (ordering, last-seen check, message chain, filter, decoration, broadcast) and menu packets.
// Chat the player is sent is kept in sentChat(), as the client would receive it.
package net.minecraft.server.network;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.SignedMessageChain;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FutureChain;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraftforge.common.ForgeHooks;

public class ServerGamePacketListenerImpl implements ServerPlayerConnection, ServerGamePacketListener {
    public record SentChat(PlayerChatMessage message, ChatType.Bound chatType) {
    }

    private final MinecraftServer f_9745_;
    private final FutureChain f_241681_;
    public ServerPlayer f_9743_;
    private final SignedMessageChain signedMessageChain;
    private final List<SentChat> sentChat = new ArrayList<>();
    private TextFilter textFilter = TextFilter.DUMMY;
    private Instant lastChatTimeStamp = Instant.EPOCH;
    private int acknowledged;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9745_ = server;
        this.f_9743_ = player;
        this.f_241681_ = new FutureChain(server::m_18707_);
        this.signedMessageChain = new SignedMessageChain(player.getScoreboardName());
        player.f_8906_ = this;
    }

    public void setTextFilter(TextFilter filter) {
        this.textFilter = filter;
    }

    public List<SentChat> sentChat() {
        return sentChat;
    }

    public Component disconnectReason() {
        return disconnectReason;
    }

    private void disconnect(Component reason) {
        this.disconnectReason = reason;
    }

    public void handleChat(ServerboundChatPacket packet) {
        // Minecraft first disconnects the player if the message has illegal characters, and this
        // stub has no such check.
        Optional<LastSeenMessages> optional = this.tryHandleChat(packet.message(), packet.timeStamp(), packet.lastSeenMessages());
        if (optional.isPresent()) {
            this.f_9745_.m_18707_(() -> {
                PlayerChatMessage message;
                try {
                    message = this.m_247340_(packet, optional.get());
                } catch (SignedMessageChain.DecodeException exception) {
                    this.m_246889_(exception);
                    return;
                }
                CompletableFuture<FilteredText> filtered = this.m_243132_(message.m_245728_());
                CompletableFuture<Component> decorated = ForgeHooks.getServerChatSubmittedDecorator().m_236961_(this.f_9743_, message.m_245692_());
                this.f_241681_.m_241849_(executor -> CompletableFuture.allOf(filtered, decorated).thenAcceptAsync(ignored -> {
                    Component content = decorated.join();
                    if (content != null) {
                        this.broadcastChatMessage(message.m_241956_(content).m_243072_(filtered.join().f_243010_()));
                    }
                }, executor));
            });
        }
    }

    protected Optional<LastSeenMessages> m_247189_(String message, Instant timeStamp, LastSeenMessages.Update update) {
        return tryHandleChat(message, timeStamp, update);
    }

    /** Accepts chat only in time order, from a connected player; the update acknowledges the next messages it was sent, once each. */
    private Optional<LastSeenMessages> tryHandleChat(String message, Instant timeStamp, LastSeenMessages.Update update) {
        // Out-of-order chat is dropped silently here, but Minecraft disconnects the player for it.
        // Minecraft also drops chat while the player has chat hidden.
        if (disconnectReason != null || timeStamp.isBefore(lastChatTimeStamp)) {
            return Optional.empty();
        }
        lastChatTimeStamp = timeStamp;
        if (update.offset() < 0 || update.offset() > sentChat.size() - acknowledged) {
            disconnect(Component.literal("Chat message validation failure: bad last seen messages"));
            return Optional.empty();
        }
        List<byte[]> seen = new ArrayList<>();
        for (SentChat chat : sentChat.subList(acknowledged, acknowledged + update.offset())) {
            seen.add(chat.message().signature());
        }
        acknowledged += update.offset();
        return Optional.of(new LastSeenMessages(List.copyOf(seen)));
    }

    protected PlayerChatMessage m_247340_(ServerboundChatPacket packet, LastSeenMessages lastSeen) throws SignedMessageChain.DecodeException {
        return signedMessageChain.unpack(packet.signature(), packet.message(), packet.timeStamp(), packet.salt(), lastSeen);
    }

    protected void m_246889_(SignedMessageChain.DecodeException exception) {
        disconnect(exception.getComponent());
    }

    protected CompletableFuture<FilteredText> m_243132_(String text) {
        return textFilter.processStreamMessage(text);
    }

    /** Vanilla's broadcast: the sender sees its own message without the filter's mask. */
    private void broadcastChatMessage(PlayerChatMessage message) {
        OutgoingChatMessage outgoing = OutgoingChatMessage.m_247282_(message);
        ChatType.Bound chatType = ChatType.m_240980_(ChatType.f_130598_, this.f_9743_);
        for (ServerPlayer receiver : this.f_9745_.m_6846_().m_11314_()) {
            // Other players always get the masked message here, unlike Minecraft, which masks it
            // only when the sender or receiver has text filtering on.
            receiver.m_245069_(outgoing, receiver != this.f_9743_, chatType);
        }
    }

    public void sendPlayerChatMessage(PlayerChatMessage message, ChatType.Bound chatType) {
        sentChat.add(new SentChat(message, chatType));
    }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        // Only the id is checked here. Minecraft also runs this on the server thread, refuses
        // spectators, menus no longer valid and bad slots, and syncs the menu afterwards.
        if (this.f_9743_.f_36096_.f_38840_ == packet.containerId()) {
            this.f_9743_.f_36096_.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), this.f_9743_);
        }
    }

    public void handlePlaceRecipe(ServerboundPlaceRecipePacket packet) {
        AbstractContainerMenu menu = this.f_9743_.f_36096_;
        // Minecraft also refuses spectators and menus no longer valid, and looks the id up,
        // ignoring unknown recipes.
        if (menu.f_38840_ == packet.containerId() && menu instanceof RecipeBookMenu recipeBookMenu) {
            recipeBookMenu.handlePlacement(packet.shiftDown(), packet.recipe(), this.f_9743_);
        }
    }

    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = this.f_9743_.f_36096_;
        // Minecraft also refuses spectators and menus no longer valid, and syncs the menu when the
        // button is handled.
        if (menu.f_38840_ == packet.containerId()) {
            menu.clickMenuButton(this.f_9743_, packet.buttonId());
        }
    }
}
