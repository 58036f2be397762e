/*
 * Supplies the alpha curve and render type choice for camouflaged drawing, plus a per-thread flag
 * that marks buffer lookups made through withoutBufferAlpha. withItemBufferAlpha ties these
 * together: it fetches a buffer with the flag set, then wraps the buffer so its vertices carry the
 * curved item alpha.
 */
package com.zalretix.sona.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalretix.sona.compat.ShaderCompatUtil;
import com.zalretix.sona.util.CamouflageOpacity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public final class CamouflageRenderUtil {
    /**
     * Holds TRUE only while an outermost withoutBufferAlpha call runs its operation on this
     * thread; otherwise it has no value.
     */
    private static final ThreadLocal<Boolean> BUFFER_ALPHA_BYPASS = new ThreadLocal<>();

    private CamouflageRenderUtil() {
    }

    /**
     * 物品绘制使用的平滑透明度曲线，最低为 0.3。
     */
    public static float itemAlpha(float alpha) {
        if (alpha >= 1.0f) {
            return 1.0f;
        }
        float positiveAlpha = Math.max(0.0f, alpha);
        // Negative input counts as 0 before squaring; 0.8 gives 0.64, and MINIMUM is the floor.
        return Math.max(CamouflageOpacity.MINIMUM, positiveAlpha * positiveAlpha);
    }

    public static RenderType entityRenderType(ResourceLocation texture) {
        // Plain translucent when Oculus is loaded with a shader pack active, dithered otherwise.
        return ModList.get().isLoaded("oculus") && ShaderCompatUtil.isShaderActive()
                ? RenderType.entityTranslucent(texture)
                : SonaRenderType.entityDither(texture);
    }

    public static boolean bypassesBufferAlpha() {
        return BUFFER_ALPHA_BYPASS.get() == Boolean.TRUE;
    }

    public static <T> T withoutBufferAlpha(Supplier<T> operation) {
        // 嵌套调用时，内层 finally 不能清掉外层标记。
        if (bypassesBufferAlpha()) {
            return operation.get();
        }
        BUFFER_ALPHA_BYPASS.set(true);
        try {
            return operation.get();
        } finally {
            BUFFER_ALPHA_BYPASS.remove();
        }
    }

    public static VertexConsumer getBufferWithoutAlpha(MultiBufferSource source, RenderType renderType) {
        return withoutBufferAlpha(() -> source.getBuffer(renderType));
    }

    public static VertexConsumer withItemBufferAlpha(Supplier<VertexConsumer> getBuffer, float alpha) {
        return new AlphaVertexConsumer(withoutBufferAlpha(getBuffer), itemAlpha(alpha));
    }
}
