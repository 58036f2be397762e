// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager (only its NoiseBiomeSource marker).
package net.minecraft.world.level.biome;

public class BiomeManager {
    public interface NoiseBiomeSource {
    }
}
