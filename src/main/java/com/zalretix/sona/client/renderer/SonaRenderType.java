package com.zalretix.sona.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zalretix.sona.init.SonaShaders;
import com.zalretix.sona.mixin.CompositeRenderTypeAccessor;
import com.zalretix.sona.mixin.CompositeStateAccessor;
import com.zalretix.sona.mixin.TextureStateShardAccessor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types of the camouflage effect. Extends RenderType only to reach its protected state shards.
 */
public abstract class SonaRenderType extends RenderType {

    /**
     * Opacity of the living entity rendering on this thread, or null when it is not camouflaged.
     */
    public static final ThreadLocal<Float> camoAlpha = new ThreadLocal<>();

    private static final ShaderStateShard ENTITY_DITHER_SHADER = new ShaderStateShard(() -> SonaShaders.entityDitherShader);

    private static final Map<ResourceLocation, RenderType> ENTITY_DITHER = new ConcurrentHashMap<>();

    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_EMISSIVE = new ConcurrentHashMap<>();

    private SonaRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                           boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Opaque entity drawing whose shader discards pixels in an ordered dither pattern by vertex alpha, so a faded
     * entity needs no sorting. One instance per texture.
     */
    public static RenderType entityDither(ResourceLocation texture) {
        return ENTITY_DITHER.computeIfAbsent(texture, location -> create("sona_entity_dither",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.builder()
                        .setShaderState(ENTITY_DITHER_SHADER)
                        .setTextureState(new TextureStateShard(location, false, false))
                        .setTransparencyState(NO_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(true)));
    }

    /**
     * The translucent counterpart of an emissive material: same texture, blended, without depth writes. A type
     * with no texture is returned unchanged. One instance per texture.
     */
    public static RenderType translucentEmissive(RenderType original) {
        if (!(original instanceof CompositeRenderTypeAccessor renderTypeAccessor)
                || !(((CompositeStateAccessor) (Object) renderTypeAccessor.sona$getState()).sona$getTextureState()
                instanceof TextureStateShardAccessor textureAccessor)) {
            return original;
        }
        Optional<ResourceLocation> texture = textureAccessor.sona$getTexture();
        if (texture.isEmpty()) {
            return original;
        }
        return TRANSLUCENT_EMISSIVE.computeIfAbsent(texture.get(), location -> create("sona_translucent_emissive",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, true, CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(location, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setOverlayState(OVERLAY)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }
}
