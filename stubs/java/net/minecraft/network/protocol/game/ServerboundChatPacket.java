// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundChatPacket: a chat message a client
// sends, with its signature and what it has seen.
package net.minecraft.network.protocol.game;

import java.time.Instant;

import net.minecraft.network.chat.LastSeenMessages;

public record ServerboundChatPacket(String message, Instant timeStamp, long salt, byte[] signature,
                                    LastSeenMessages.Update lastSeenMessages) {
    public String f_133827_() {
        return message;
    }

    public Instant f_237950_() {
        return timeStamp;
    }

    public LastSeenMessages.Update f_241662_() {
        return lastSeenMessages;
    }
}
