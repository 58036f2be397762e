/*
 * Drives chat through the server's packet handler for two joined players, A and B, and checks what
 * each player's listener recorded as sent. Each test goes through aSays. It signs the text on a
 * client-side chain for A, hands the packet to A's listener and then drains the server's task
 * queue so the queued broadcast runs. The chat decorator is a static hook on ForgeHooks, so
 * tearDown clears it before stopping the server to keep one test's decorator out of the next.
 */
package com.zalretix.sona.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.LastSeenMessages;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.SignedMessageChain;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.TextFilter;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Chat from the packet handler (the mixin routes it to ChatManager) on a server with players A and B. */
class ChatBroadcastTest {
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Field initializers run in order, so server exists before join uses it, and A joins before B.
     */
    private final ServerPlayer a = join("A");
    private final ServerPlayer b = join("B");
    /**
     * Signing on this chain without sending moves it ahead of what the server last saw, which the
     * off-chain test relies on.
     */
    private final SignedMessageChain clientChain = new SignedMessageChain("A");

    private ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        new ServerGamePacketListenerImpl(server, player);
        server.m_6846_().addPlayer(player);
        return player;
    }

    /** A's client signs "text" on its chain and sends it, acknowledging the next `seen` messages it received; the server then runs the work queued for it. */
    private void aSays(String text, int seen) {
        Instant now = Instant.now();
        byte[] signature = clientChain.sign(text, now, 7L);
        a.f_8906_.handleChat(new ServerboundChatPacket(text, now, 7L, signature, new LastSeenMessages.Update(seen)));
        // Without draining the queue, the handler's queued work would not have run and sentChat
        // would still be empty.
        server.runAllTasks();
    }

    private boolean nobodyReceived() {
        return a.f_8906_.sentChat().isEmpty() && b.f_8906_.sentChat().isEmpty();
    }

    @AfterEach
    void tearDown() {
        ForgeHooks.setServerChatSubmittedDecorator(null);
        server.stop();
    }

    @Test
    void everyoneReceivesTheDecoratedFilteredMessageOnceAsTheSendersChat() {
        // The decorator prefixes the sender's scoreboard name, so "hello" from A becomes "<A>
        // hello".
        ForgeHooks.setServerChatSubmittedDecorator((player, message) ->
                CompletableFuture.completedFuture(Component.literal("<" + player.getScoreboardName() + "> " + message.getString())));
        // Blocking "hell" masks the first four characters of "hello", which is why applying the
        // mask to the raw text gives "####o".
        a.f_8906_.setTextFilter(TextFilter.blocking("hell"));
        aSays("hello", 0);
        // Both A and B must record exactly one entry, so the sender also receives its own message
        // and nothing is broadcast twice.
        for (ServerPlayer receiver : List.of(a, b)) {
            List<ServerGamePacketListenerImpl.SentChat> received = receiver.f_8906_.sentChat();
            assertEquals(1, received.size(), receiver.getScoreboardName());
            PlayerChatMessage message = received.get(0).message();
            assertEquals("<A> hello", message.m_245692_().getString());
            assertEquals("####o", message.filterMask().apply(message.m_245728_()));
            assertEquals("A", received.get(0).chatType().name().getString());
        }
    }

    @Test
    void aReplyAcknowledgingTheMessageSeenIsBroadcast() {
        aSays("hello", 0);
        // The reply acknowledges the one message seen so far. A stays connected, and B's second
        // entry is the undecorated "again".
        aSays("again", 1);
        assertNull(a.f_8906_.disconnectReason());
        assertEquals("again", b.f_8906_.sentChat().get(1).message().m_245692_().getString());
    }

    @Test
    void aMessageOffTheSendersChainIsDroppedAndDisconnects() {
        // A message is signed but never sent, so the next signed "hello" no longer follows the
        // chain the server expects.
        clientChain.sign("lost on the way", Instant.now(), 1L);
        aSays("hello", 0);
        assertTrue(nobodyReceived());
        assertNotNull(a.f_8906_.disconnectReason());
    }

    @Test
    void aNullDecorationSendsNothing() {
        // A decoration that completes with null stops the broadcast without counting as a protocol
        // error, so A stays connected.
        ForgeHooks.setServerChatSubmittedDecorator((player, message) -> CompletableFuture.completedFuture(null));
        aSays("hello", 0);
        assertTrue(nobodyReceived());
        assertNull(a.f_8906_.disconnectReason());
    }
}
