// Stand-in for Minecraft's net.minecraft.network.chat.SignedMessageChain: one side of a player's chain of signed
// chat messages. Each link's signature hashes the previous link with the message, so a client chain and the
// server's chain for the same sender agree only while every message arrives untouched and in order.
package net.minecraft.network.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Arrays;

public class SignedMessageChain {
    private final String sender;
    private byte[] lastLink;

    public SignedMessageChain(String sender) {
        this.sender = sender;
        this.lastLink = hash(new byte[0], sender);
    }

    /** Client side: signs the next message, extending the chain. */
    public synchronized byte[] sign(String content, Instant timeStamp, long salt) {
        lastLink = hash(lastLink, timeStamp.toEpochMilli() + ":" + salt + ":" + content);
        return lastLink;
    }

    /** Server side: checks that the signature is the chain's next link and extends the chain with it. */
    public synchronized PlayerChatMessage unpack(byte[] signature, String content, Instant timeStamp, long salt,
                                                 LastSeenMessages lastSeen) throws DecodeException {
        byte[] expected = hash(lastLink, timeStamp.toEpochMilli() + ":" + salt + ":" + content);
        if (signature == null || !Arrays.equals(signature, expected)) {
            throw new DecodeException(Component.literal("Chat message validation failure: broken chain for " + sender));
        }
        lastLink = expected;
        return new PlayerChatMessage(sender, signature, content, timeStamp, lastSeen, null, FilterMask.PASS_THROUGH);
    }

    private static byte[] hash(byte[] previous, String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(previous);
            return digest.digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static class DecodeException extends Exception {
        private final Component component;

        public DecodeException(Component component) {
            super(component.getString());
            this.component = component;
        }

        public Component getComponent() {
            return component;
        }
    }
}
