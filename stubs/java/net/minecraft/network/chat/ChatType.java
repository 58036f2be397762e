// Stand-in for Minecraft's net.minecraft.network.chat.ChatType: how a chat message is presented; Bound ties it to
// the name of the one who sent it.
package net.minecraft.network.chat;

import net.minecraft.world.entity.player.Player;

public record ChatType(String translationKey) {
    public static final ChatType f_130598_ = new ChatType("chat.type.text");

    public static Bound m_240980_(ChatType type, Player sender) {
        return new Bound(type, Component.literal(sender.getScoreboardName()));
    }

    public record Bound(ChatType chatType, Component name) {
    }
}
