// Stand-in for SimpleBedrockModel's StaticMeshRenderer: draws a model's cached mesh: tryDraw finds or captures the
// mesh and calls draw, which calls drawParts, which begins each part's material on a MeshBatchRenderer.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh;

import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.cache.StaticMeshCache;
import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.capture.MeshGeometryProvider;
import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.debug.MeshRenderDebug;
import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.render.MeshBatchRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.time.Duration;
import java.util.Arrays;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class StaticMeshRenderer {
    private StaticMeshRenderer() {
    }

    public static MeshDrawResult tryDraw(ResourceLocation owner, Object model, Object variant, MeshGeometryProvider geometry,
                                         PoseStack poseStack, int packedLight, int packedOverlay, Duration keepAlive) {
        StaticMeshCache.Entry entry = StaticMeshCache.get(Arrays.asList(owner, model, variant), geometry, keepAlive);
        return draw(entry, poseStack, packedLight, packedOverlay) ? MeshDrawResult.DRAWN : MeshDrawResult.FALLBACK;
    }

    public static boolean draw(StaticMeshCache.Entry entry, PoseStack poseStack, int packedLight, int packedOverlay) {
        return !entry.parts().isEmpty()
                && drawParts(entry, poseStack, packedLight, packedOverlay, MeshRenderDebug.DrawAttributes.NONE);
    }

    public static boolean drawParts(StaticMeshCache.Entry entry, PoseStack poseStack, int packedLight, int packedOverlay,
                                    MeshRenderDebug.DrawAttributes attributes) {
        MeshBatchRenderer renderer = new MeshBatchRenderer();
        boolean drew = false;
        for (RenderType material : entry.parts()) {
            if (renderer.beginMaterial(material, poseStack.last().pose())) {
                renderer.drawPart();
                renderer.endMaterial();
                drew = true;
            }
        }
        return drew;
    }
}
