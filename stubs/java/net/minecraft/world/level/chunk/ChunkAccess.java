// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: a chunk column with a build height range.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.BiomeManager;

/**
 * Concrete, and holding only a height range, unlike the game's abstract class.
 */
public class ChunkAccess implements BlockGetter, BiomeManager.NoiseBiomeSource, LightChunk, StructureAccess {
    private final int minBuildHeight;
    private final int height;

    public ChunkAccess(int minBuildHeight, int height) {
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    public int m_141937_() {
        return minBuildHeight;
    }

    public int m_151558_() {
        return minBuildHeight + height;
    }
}
