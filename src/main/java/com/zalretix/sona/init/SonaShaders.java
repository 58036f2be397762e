/*
 * Keeps the client's two core shaders in static fields that render code reads directly; the
 * RegisterShadersEvent handler builds each one from the event's resource provider, and the
 * callback stores it once the event accepts it.
 */
package com.zalretix.sona.init;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.zalretix.sona.Sona;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Core shaders of the mod, loaded from assets/sona/shaders/core/ when the client registers its shaders; null
 * until then.
 */
public class SonaShaders {

    public static ShaderInstance infectionDepthFogShader;

    public static ShaderInstance entityDitherShader;

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // The ShaderInstance constructor throws IOException when the shader's resources can't be
        // read, and that exception propagates out of the whole handler.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation(Sona.MODID, "infection_depth_fog"), DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> infectionDepthFogShader = shader);
        // NEW_ENTITY is the same vertex format that SonaRenderType.entityDither draws with.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation(Sona.MODID, "entity_dither"), DefaultVertexFormat.NEW_ENTITY),
                shader -> entityDitherShader = shader);
    }
}
