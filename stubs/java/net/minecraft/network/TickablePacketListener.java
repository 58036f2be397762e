// Stand-in for Minecraft's net.minecraft.network.TickablePacketListener: a packet listener ticked by its connection.
package net.minecraft.network;

public interface TickablePacketListener {
}
