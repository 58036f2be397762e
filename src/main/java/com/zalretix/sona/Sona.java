/*
 * Mod entry point: its constructor attaches the common config, the mob-effect register and, on the
 * client only, the shader listener to the mod event bus while the mod loads.
 */
package com.zalretix.sona;

import com.zalretix.sona.configuration.CommonConfig;
import com.zalretix.sona.init.SonaMobEffects;
import com.zalretix.sona.init.SonaShaders;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(Sona.MODID)
public class Sona {

    public static final String MODID = "sona";

    public Sona() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        // The deferred register creates its effects only after it is attached to this bus and the
        // registry event for mob effects fires.
        SonaMobEffects.MOB_EFFECTS.register(modEventBus);
        // Shaders exist only on the client; they load when the client posts RegisterShadersEvent.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.register(SonaShaders.class);
        }
    }
}
