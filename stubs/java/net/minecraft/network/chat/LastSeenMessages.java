// Stand-in for Minecraft's net.minecraft.network.chat.LastSeenMessages: signatures of the chat messages a player
// had seen when it sent a message; Update is what the client acknowledges (the next `offset` messages it received).
package net.minecraft.network.chat;

import java.util.List;

public record LastSeenMessages(List<byte[]> entries) {
    public record Update(int offset) {
    }
}
