// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: a config's type.
package net.minecraftforge.fml.config;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private ModConfig() {
    }
}
