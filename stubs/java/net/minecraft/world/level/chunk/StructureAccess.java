// Stand-in for Minecraft's net.minecraft.world.level.chunk.StructureAccess (a marker here).
package net.minecraft.world.level.chunk;

public interface StructureAccess {
}
