/*
 * Checks the per-section infection store a chunk exposes through IChunkAccessor. Values are
 * clamped to 0..100 and kept in a per-section cache. They are also written to the Sona tag as
 * SonaInfectionLevel plus the section number, with SonaInfectionTime beside them, and the chunk is
 * marked for sync. Replacing the tag refills the cache, and null resets it to empty.
 */
package com.zalretix.sona.infection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.accessor.mixin.IChunkAccessor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.junit.jupiter.api.Test;

class ChunkInfectionStoreTest {
    @Test
    void sectionsAreClampedCachedAndWrittenToTheTag() {
        new SonaTestHost();
        // Minimum y -64 and height 384 put the top at 320, so only sections -4 to 19 are cached.
        IChunkAccessor chunk = (IChunkAccessor) new ChunkAccess(-64, 384);
        assertFalse(chunk.isNeedSync());
        // 150 clamps to 100, and the call at -4 below clamps -5 to 0.
        chunk.setCachedZoneInfection(5, 150, 77L);
        assertEquals(100, chunk.getCachedZoneInfection(5));
        assertEquals(100, chunk.getSonaCompoundTag().m_128451_("SonaInfectionLevel5"));
        assertEquals(77L, chunk.getSonaCompoundTag().m_128454_("SonaInfectionTime"));
        assertTrue(chunk.isNeedSync());
        chunk.setCachedZoneInfection(-4, -5, 78L);
        assertEquals(0, chunk.getCachedZoneInfection(-4));
        // Section 20 lies above 320: only the tag is written.
        chunk.setCachedZoneInfection(20, 40, 79L);
        assertEquals(40, chunk.getSonaCompoundTag().m_128451_("SonaInfectionLevel20"));
        assertEquals(0, chunk.getCachedZoneInfection(20));

        CompoundTag loaded = new CompoundTag();
        loaded.m_128405_("SonaInfectionLevel5", 60);
        chunk.setSonaCompoundTag(loaded);
        assertEquals(60, chunk.getCachedZoneInfection(5));
        chunk.setSonaCompoundTag(null);
        assertTrue(chunk.getSonaCompoundTag().m_128456_());
        assertEquals(0, chunk.getCachedZoneInfection(5));
    }
}
