// Stand-in for Minecraft's net.minecraft.world.level.chunk.LightChunk (a marker here).
package net.minecraft.world.level.chunk;

public interface LightChunk {
}
