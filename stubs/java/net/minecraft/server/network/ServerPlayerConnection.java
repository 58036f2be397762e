// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerConnection: a player's connection to the server.
package net.minecraft.server.network;

public interface ServerPlayerConnection {
}
