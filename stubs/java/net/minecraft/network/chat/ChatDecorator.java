// Stand-in for Minecraft's net.minecraft.network.chat.ChatDecorator: turns a player's chat into the text shown,
// possibly later; a null result drops the message.
package net.minecraft.network.chat;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface ChatDecorator {
    ChatDecorator PLAIN = (player, message) -> CompletableFuture.completedFuture(message);

    CompletableFuture<Component> m_236961_(ServerPlayer player, Component message);
}
