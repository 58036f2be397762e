// Stand-in for Forge's net.minecraftforge.common.ForgeHooks: the decorator for submitted chat (Forge's posts
// ServerChatEvent; here a run sets the decorator itself, and the plain one keeps the text).
package net.minecraftforge.common;

import net.minecraft.network.chat.ChatDecorator;

public final class ForgeHooks {
    private static volatile ChatDecorator serverChatDecorator = ChatDecorator.PLAIN;

    private ForgeHooks() {
    }

    public static ChatDecorator getServerChatSubmittedDecorator() {
        return serverChatDecorator;
    }

    public static void setServerChatSubmittedDecorator(ChatDecorator decorator) {
        serverChatDecorator = decorator == null ? ChatDecorator.PLAIN : decorator;
    }
}
