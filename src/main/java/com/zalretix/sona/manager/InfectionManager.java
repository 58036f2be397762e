package com.zalretix.sona.manager;

import com.zalretix.sona.configuration.CommonConfig;

import net.minecraft.world.level.Level;

public final class InfectionManager {

    private InfectionManager() {
    }

    /**
     * The chunk-infection switch; false while the config is not loaded.
     */
    public static boolean canChunkInfection(Level level) {
        try {
            return CommonConfig.CHUNK_INFECTION.get();
        } catch (IllegalStateException unavailable) {
            return false;
        }
    }
}
