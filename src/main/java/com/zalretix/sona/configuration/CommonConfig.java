/*
 * Builds one common Forge config spec with three boolean switches, all defaulting to true; the mod
 * constructor registers the spec.
 */
package com.zalretix.sona.configuration;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common switches of the mod, each on by default.
 */
public class CommonConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ROT_OPEN = BUILDER
            .comment("Track food rot through every inventory move.")
            .define("rotOpen", true);

    public static final ForgeConfigSpec.BooleanValue ROT_STACKABLE = BUILDER
            .comment("Let food of one kind stack whatever its rot; merged stacks take the weighted rot.")
            .define("rotStackable", true);

    public static final ForgeConfigSpec.BooleanValue CHUNK_INFECTION = BUILDER
            .comment("Enable chunk infection and its depth fog.")
            .define("chunkInfection", true);

    /**
     * Built after every define on the shared builder; reading a value before the config loads
     * throws IllegalStateException, which the managers catch and treat as false.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
