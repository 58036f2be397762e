/*
 * Checks that building the test host loads the mod, registers both effects under the sona
 * namespace, and registers the common spec with all three switches on. It then checks that every
 * mixin applies without failure.
 */
package com.zalretix.sona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.configuration.CommonConfig;
import com.zalretix.sona.init.SonaMobEffects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.host.MixinAgent;

class LoadingTest {
    @Test
    void loadingRegistersEffectsConfigAndEveryMixinApplies() {
        new SonaTestHost();
        assertTrue(ModList.get().isLoaded("sona"));
        // assertSame requires the registry to hold the very instances that the RegistryObjects
        // resolve to, not equal copies.
        assertSame(SonaMobEffects.CAMOUFLAGE.get(), ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("sona", "camouflage")));
        assertSame(SonaMobEffects.EXPOSURE.get(), ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("sona", "exposure")));
        assertTrue(ModLoadingContext.get().getConfigs().stream()
                .anyMatch(config -> config.type() == ModConfig.Type.COMMON && config.spec() == CommonConfig.SPEC));
        // This holds because the host loads the spec at its defaults, which are all true.
        assertTrue(CommonConfig.ROT_OPEN.get() && CommonConfig.ROT_STACKABLE.get() && CommonConfig.CHUNK_INFECTION.get());
        MixinAgent.applyAll();
        // An empty failure list means every target accepted its mixin.
        assertEquals(java.util.List.of(), MixinAgent.failures());
    }
}
