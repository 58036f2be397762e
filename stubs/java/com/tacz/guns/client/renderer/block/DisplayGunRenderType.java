// Stand-in for TaCZ's com.tacz.guns.client.renderer.block.DisplayGunRenderType: the emissive material of gun
// models, one instance per texture.
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class DisplayGunRenderType extends RenderType {
    private static final Map<ResourceLocation, RenderType> EMISSIVE = new ConcurrentHashMap<>();

    private DisplayGunRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                 boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType emissive(ResourceLocation texture) {
        return EMISSIVE.computeIfAbsent(texture, location -> create("tacz_display_gun_emissive",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(location, false, false))
                        .setTransparencyState(NO_TRANSPARENCY)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }
}
