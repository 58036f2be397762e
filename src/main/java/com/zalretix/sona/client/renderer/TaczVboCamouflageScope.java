/*
 * Scopes a camouflage alpha to one TaCZ draw: withEntityAlpha lowers the shader color's alpha by
 * the curved item alpha and records it in ACTIVE_ALPHA while the draw runs. translucentMaterial,
 * called inside that draw, swaps the known cutout and emissive render types for translucent ones
 * built from the same texture. Nested scopes put back the outer alpha and shader color on exit.
 */
package com.zalretix.sona.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zalretix.sona.mixin.CompositeRenderTypeAccessor;
import com.zalretix.sona.mixin.CompositeStateAccessor;
import com.zalretix.sona.mixin.TextureStateShardAccessor;
import com.tacz.guns.client.renderer.block.DisplayGunRenderType;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A thread-local bridge that applies camouflage alpha to TaCZ's VBO drawing path.
 */
public final class TaczVboCamouflageScope {
    /**
     * Curved item alpha of the innermost active scope on this thread; null outside any scope.
     */
    private static final ThreadLocal<Float> ACTIVE_ALPHA = new ThreadLocal<>();

    private TaczVboCamouflageScope() {
    }

    public static <T> T withEntityAlpha(float entityAlpha, Supplier<T> draw) {
        if (!Float.isFinite(entityAlpha) || entityAlpha >= 1f) {
            return draw.get();
        }

        // Cloned so the saved color stays fixed when the shader color changes during the draw.
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        return withEntityAlpha(entityAlpha, shaderColor,
                color -> RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]),
                draw);
    }

    static <T> T withEntityAlpha(float entityAlpha, float[] incomingColor,
                                 Consumer<float[]> setColor, Supplier<T> draw) {
        // Non-finite or fully opaque alpha runs the draw untouched, with no scope set.
        if (!Float.isFinite(entityAlpha) || entityAlpha >= 1f) {
            return draw.get();
        }

        float[] originalColor = incomingColor.clone();
        float itemAlpha = CamouflageRenderUtil.itemAlpha(entityAlpha);
        // The outer scope's value is kept so a nested call can put it back.
        Float previousAlpha = ACTIVE_ALPHA.get();
        ACTIVE_ALPHA.set(itemAlpha);
        try {
            // Only alpha is scaled: an entity alpha of 0.9 curves to 0.81 unless MINIMUM is
            // higher, so an incoming alpha of 1 becomes 0.81.
            setColor.accept(new float[]{
                    originalColor[0], originalColor[1], originalColor[2],
                    originalColor[3] * itemAlpha
            });
            return draw.get();
        } finally {
            // The inner finally restores the thread-local even if restoring the color throws.
            try {
                setColor.accept(originalColor.clone());
            } finally {
                if (previousAlpha == null) {
                    ACTIVE_ALPHA.remove();
                } else {
                    ACTIVE_ALPHA.set(previousAlpha);
                }
            }
        }
    }

    public static RenderType translucentMaterial(RenderType original) {
        Float alpha = ACTIVE_ALPHA.get();
        if (alpha == null || alpha >= 1f || !(original instanceof CompositeRenderTypeAccessor renderTypeAccessor)) {
            return original;
        }

        RenderType.CompositeState state = renderTypeAccessor.sona$getState();
        // Cast through Object because the accessor interface is mixed in at runtime and the
        // compiler does not see it on CompositeState.
        RenderStateShard.EmptyTextureStateShard textureState = ((CompositeStateAccessor) (Object) state).sona$getTextureState();
        if (!(textureState instanceof TextureStateShardAccessor textureAccessor)) {
            return original;
        }

        Optional<ResourceLocation> texture = textureAccessor.sona$getTexture();
        if (texture.isEmpty()) {
            return original;
        }

        ResourceLocation location = texture.get();
        // The translucent types are created lazily, only once a match is found.
        return mapKnownMaterial(original,
                RenderType.entityCutout(location),
                DisplayGunRenderType.emissive(location),
                () -> RenderType.entityTranslucentCull(location),
                () -> SonaRenderType.translucentEmissive(original));
    }

    static <T> T mapKnownMaterial(T original, T cutout, T emissive,
                                  Supplier<T> translucentCutout, Supplier<T> translucentEmissive) {
        Float alpha = ACTIVE_ALPHA.get();
        if (alpha == null || alpha >= 1f) {
            return original;
        }
        // Matching is by identity, so original must be the very instance the cutout or emissive
        // factory returns for that texture.
        if (original == cutout) {
            return translucentCutout.get();
        }
        if (original == emissive) {
            return translucentEmissive.get();
        }
        return original;
    }

    static boolean isActive() {
        return ACTIVE_ALPHA.get() != null;
    }
}
