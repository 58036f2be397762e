package com.zalretix.sona.accessor.mixin;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-chunk mod data: a tag plus a cache of zone infection per 16-block section.
 */
public interface IChunkAccessor {

    CompoundTag getSonaCompoundTag();

    void setSonaCompoundTag(CompoundTag compoundTag);

    int getCachedZoneInfection(int sectionY);

    void setCachedZoneInfection(int sectionY, int level, long gameTime);

    void rebuildInfectionCacheFromTag();

    void setNeedSync(boolean needSync);

    boolean isNeedSync();
}
