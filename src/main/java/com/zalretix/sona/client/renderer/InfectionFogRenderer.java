package com.zalretix.sona.client.renderer;

import com.zalretix.sona.accessor.mixin.IChunkAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;

public final class InfectionFogRenderer {

    private InfectionFogRenderer() {
    }

    /**
     * Fog weight 0..1 at the camera: the zone infection (0..100) of the 16-block section holding it, over 100.
     */
    public static float getCurrentInfectionFogWeight(Level level, Vec3 cameraPos) {
        BlockPos pos = new BlockPos((int) Math.floor(cameraPos.x), (int) Math.floor(cameraPos.y), (int) Math.floor(cameraPos.z));
        ChunkAccess chunk = level.getChunkAt(pos);
        // E.g. y = 70.5 lies in section 4 and y = -0.5 in section -1.
        return ((IChunkAccessor) chunk).getCachedZoneInfection(pos.getY() >> 4) / 100.0f;
    }
}
