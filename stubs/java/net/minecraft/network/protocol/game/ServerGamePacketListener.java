// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener: the server side of the
// play protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.TickablePacketListener;

public interface ServerGamePacketListener extends TickablePacketListener {
}
