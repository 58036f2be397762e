// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: collects the configs a mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public record Registered(ModConfig.Type type, ForgeConfigSpec spec) {
    }

    private final List<Registered> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // Only recorded; Forge's builds a file-backed ModConfig for the active mod.
        configs.add(new Registered(type, spec));
    }

    public List<Registered> getConfigs() {
        return configs;
    }
}
