// Stand-in for Minecraft's net.minecraft.network.chat.OutgoingChatMessage: a player's chat message on its way to
// one receiver, with or without the filter's mask.
package net.minecraft.network.chat;

import net.minecraft.server.level.ServerPlayer;

public record OutgoingChatMessage(PlayerChatMessage content) {
    public static OutgoingChatMessage m_247282_(PlayerChatMessage message) {
        return new OutgoingChatMessage(message);
    }

    public void sendToPlayer(ServerPlayer receiver, boolean filtered, ChatType.Bound chatType) {
        receiver.f_8906_.sendPlayerChatMessage(filtered ? content : content.m_243072_(FilterMask.PASS_THROUGH), chatType);
    }
}
