// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the registries this mod uses.
package net.minecraftforge.registries;

import net.minecraft.world.effect.MobEffect;

public final class ForgeRegistries {
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new IForgeRegistry<>();

    private ForgeRegistries() {
    }
}
