// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on a server, with its connection
// and game mode.
package net.minecraft.server.level;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public void m_245069_(OutgoingChatMessage message, boolean filtered, ChatType.Bound chatType) {
        // This always sends, unlike Minecraft, which skips players whose chat visibility hides
        // chat.
        message.sendToPlayer(this, filtered, chatType);
    }
}
