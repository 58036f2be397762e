/*
 * Lets cached static gun meshes from the simple bedrock model renderer fade with the camouflage
 * alpha. The first wrapper sits around the draw call in tryDraw and only acts for the owner
 * tacz:external_item_guns. It reads the value in SonaRenderType.camoAlpha and, when it is below 1,
 * runs the draw inside TaczVboCamouflageScope.withEntityAlpha. The second wrapper sits around
 * beginMaterial in drawParts and sends every material through
 * TaczVboCamouflageScope.translucentMaterial.
 */
package com.zalretix.sona.mixin.tacz;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zalretix.sona.client.renderer.SonaRenderType;
import com.zalretix.sona.client.renderer.TaczVboCamouflageScope;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Pseudo, together with require = 0 on both injectors, keeps loading from failing when the target
 * class or its call sites are absent.
 */
@Pseudo
@Mixin(targets = "com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.StaticMeshRenderer", remap = false)
public abstract class SBMStaticMeshRendererMixin {

    /**
     * The trailing ResourceLocation parameter is captured from tryDraw's first argument and is
     * used only to filter by owner.
     */
    @WrapOperation(
            method = "tryDraw(Lnet/minecraft/resources/ResourceLocation;Ljava/lang/Object;Ljava/lang/Object;Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/capture/MeshGeometryProvider;Lcom/mojang/blaze3d/vertex/PoseStack;IILjava/time/Duration;)Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/MeshDrawResult;",
            at = @At(value = "INVOKE", target = "Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/StaticMeshRenderer;draw(Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/cache/StaticMeshCache$Entry;Lcom/mojang/blaze3d/vertex/PoseStack;II)Z", remap = false),
            remap = false,
            require = 0
    )
    private static boolean sona$applyCamouflageToVboDraw(@Coerce Object entry, PoseStack poseStack, int packedLight,
                                                         int packedOverlay,
                                                         Operation<Boolean> original,
                                                         ResourceLocation owner) {
        // Owners whose two compared parts are not "tacz" and "external_item_guns" are drawn
        // unchanged.
        if (!"tacz".equals(owner.m_135827_()) || !"external_item_guns".equals(owner.m_135815_())) {
            return original.call(entry, poseStack, packedLight, packedOverlay);
        }
        // A null value means no camouflage is active.
        Float alpha = SonaRenderType.camoAlpha.get();
        // For example, an alpha of 1.0 or null draws normally, while 0.6 draws inside the alpha
        // scope; either way the original boolean result is returned.
        return (alpha == null || alpha >= 1.0F)
                ? original.call(entry, poseStack, packedLight, packedOverlay)
                : TaczVboCamouflageScope.withEntityAlpha(alpha, () -> original.call(entry, poseStack, packedLight, packedOverlay));
    }

    /**
     * This wrapper has no owner check, so it applies to every beginMaterial call in drawParts.
     */
    @WrapOperation(
            method = "drawParts(Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/cache/StaticMeshCache$Entry;Lcom/mojang/blaze3d/vertex/PoseStack;IILcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/debug/MeshRenderDebug$DrawAttributes;)Z",
            at = @At(value = "INVOKE", target = "Lcom/github/mcmodderanchor/simplebedrockmodel/v2/client/mesh/render/MeshBatchRenderer;beginMaterial(Lnet/minecraft/client/renderer/RenderType;Lorg/joml/Matrix4f;)Z", remap = false),
            remap = false,
            require = 0
    )
    private static boolean sona$useTranslucentVboMaterial(@Coerce Object renderer, RenderType originalMaterial,
                                                          Matrix4f modelView,
                                                          Operation<Boolean> original) {
        return original.call(renderer, TaczVboCamouflageScope.translucentMaterial(originalMaterial), modelView);
    }
}
