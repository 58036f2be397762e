package com.zalretix.sona.manager;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Delivers player chat that ServerGamePacketListenerImplMixin took out of vanilla's broadcast.
 */
public final class ChatManager {
    private ChatManager() {
    }

    /**
     * Sends the message to every player on the sender's server as the sender's chat, with the
     * filter's mask applied for each receiver.
     */
    public static void broadcastMessage(ServerPlayer sender, PlayerChatMessage message) {
        OutgoingChatMessage outgoing = OutgoingChatMessage.m_247282_(message);
        ChatType.Bound chatType = ChatType.m_240980_(ChatType.f_130598_, sender);
        for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
            player.m_245069_(outgoing, true, chatType);
        }
    }
}
