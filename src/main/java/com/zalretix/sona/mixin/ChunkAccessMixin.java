/*
 * Adds per-chunk infection storage to ChunkAccess. A CompoundTag holds one infection level per
 * vertical section plus a last-write time. An int array caches those levels by section, and a flag
 * marks the chunk for sync. Reads go through the cache, which is rebuilt from the tag whenever it
 * is marked not ready. Writes update both the cache and the tag and raise the sync flag, which
 * stays set until setNeedSync clears it.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.accessor.mixin.IChunkAccessor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.StructureAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ChunkAccess.class)
public abstract class ChunkAccessMixin implements BlockGetter, BiomeManager.NoiseBiomeSource, LightChunk, StructureAccess, IChunkAccessor {

    @Unique
    private CompoundTag sonaCompoundTag = new CompoundTag();

    /**
     * One slot per section, starting at sona$infectionCacheMinSectionY; it is empty until the
     * first rebuild.
     */
    @Unique
    private int[] sona$infectionCache = new int[0];

    @Unique
    private int sona$infectionCacheMinSectionY;

    /**
     * False makes the next read or write rebuild the array from the tag; setSonaCompoundTag resets
     * it so a replaced tag is never served from the old array.
     */
    @Unique
    private boolean sona$infectionCacheReady = false;

    @Unique
    private boolean sona$needSync = false;


    @Override
    @Unique
    public CompoundTag getSonaCompoundTag() {
        return this.sonaCompoundTag;
    }

    @Override
    @Unique
    public void setSonaCompoundTag(CompoundTag compoundTag) {
        // A null argument becomes an empty tag, so later reads and writes always have a tag to
        // use.
        this.sonaCompoundTag = compoundTag == null ? new CompoundTag() : compoundTag;
        this.sona$infectionCacheReady = false;
    }

    @Override
    @Unique
    public int getCachedZoneInfection(int sectionY) {
        sona$ensureInfectionCache();
        int cacheIndex = sona$getInfectionCacheIndex(sectionY);
        // Sections outside the cached range read as 0.
        return cacheIndex >= 0 ? this.sona$infectionCache[cacheIndex] : 0;
    }

    @Override
    @Unique
    public void setCachedZoneInfection(int sectionY, int level, long gameTime) {
        // Levels are kept within 0 to 100, so 150 is stored as 100 and -5 as 0.
        int clamped = Math.max(0, Math.min(level, 100));
        sona$ensureInfectionCache();
        int cacheIndex = sona$getInfectionCacheIndex(sectionY);
        if (cacheIndex >= 0) {
            this.sona$infectionCache[cacheIndex] = clamped;
        }
        // The tag is written even when the section falls outside the cache, so the value still
        // goes into the tag.
        this.sonaCompoundTag.m_128405_("SonaInfectionLevel" + sectionY, clamped);
        this.sonaCompoundTag.m_128356_("SonaInfectionTime", gameTime);
        this.sona$needSync = true;
    }

    @Override
    @Unique
    public void rebuildInfectionCacheFromTag() {
        ChunkAccess self = (ChunkAccess) (Object) this;
        int minBuildHeight = self.m_141937_();
        int maxBuildHeight = self.m_151558_();
        // Example: with -64 and 320 the cache holds (320 - -64) / 16 = 24 sections, starting at
        // section -64 / 16 = -4; a reversed range gives zero sections instead of a negative array
        // size.
        int sectionCount = Math.max(0, (maxBuildHeight - minBuildHeight) / 16);
        this.sona$infectionCacheMinSectionY = minBuildHeight / 16;
        this.sona$infectionCache = new int[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            int sectionY = this.sona$infectionCacheMinSectionY + i;
            this.sona$infectionCache[i] = this.sonaCompoundTag.m_128451_("SonaInfectionLevel" + sectionY);
        }
        this.sona$infectionCacheReady = true;
    }

    @Unique
    private void sona$ensureInfectionCache() {
        if (!this.sona$infectionCacheReady) {
            rebuildInfectionCacheFromTag();
        }
    }

    @Unique
    private int sona$getInfectionCacheIndex(int sectionY) {
        // Maps a section to its array slot, so section 0 with minimum -4 gives slot 4; anything
        // below slot 0 or past the array's end yields -1.
        int cacheIndex = sectionY - this.sona$infectionCacheMinSectionY;
        return cacheIndex >= 0 && cacheIndex < this.sona$infectionCache.length ? cacheIndex : -1;
    }

    @Override
    @Unique
    public void setNeedSync(boolean needSync) {
        this.sona$needSync = needSync;
    }

    @Override
    @Unique
    public boolean isNeedSync() {
        return this.sona$needSync;
    }
}
