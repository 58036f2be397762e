// Stand-in for Minecraft's net.minecraft.network.chat.PlayerChatMessage: a signed chat message with the text its
// sender signed, the decorated text shown instead (unsigned) and the filter's mask.
package net.minecraft.network.chat;

import java.time.Instant;

public record PlayerChatMessage(String sender, byte[] signature, String signedContent, Instant timeStamp,
                                LastSeenMessages lastSeen, Component unsignedContent, FilterMask filterMask) {
    public String m_245728_() {
        return signedContent;
    }

    public Component m_245692_() {
        return unsignedContent != null ? unsignedContent : Component.literal(signedContent);
    }

    public PlayerChatMessage m_241956_(Component content) {
        return new PlayerChatMessage(sender, signature, signedContent, timeStamp, lastSeen, content, filterMask);
    }

    public PlayerChatMessage m_243072_(FilterMask mask) {
        return new PlayerChatMessage(sender, signature, signedContent, timeStamp, lastSeen, unsignedContent, mask);
    }
}
