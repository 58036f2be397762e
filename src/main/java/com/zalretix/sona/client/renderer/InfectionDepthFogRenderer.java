/*
 * Draws a full-screen depth fog pass over the finished world when the infection fog weight at the
 * camera is noticeable. Each frame it snapshots the main framebuffer's color and depth into a
 * reusable TextureTarget, switches to a screen-space orthographic projection, feeds the snapshot
 * and camera data to the fog shader, draws one quad and restores render state. The snapshot is
 * resized on demand and released on logout or client level unload.
 */
package com.zalretix.sona.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.zalretix.sona.compat.ShaderCompatUtil;
import com.zalretix.sona.init.SonaShaders;
import com.zalretix.sona.manager.InfectionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class InfectionDepthFogRenderer {

    /**
     * Snapshot of the main target, shared across frames and rebuilt only when the framebuffer size
     * changes; null before first use and after release.
     */
    private static TextureTarget sceneCopy;

    @SubscribeEvent
    public static void onRenderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel world = minecraft.level;
        ShaderInstance shader = SonaShaders.infectionDepthFogShader;
        // Skips the pass when no level or shader is loaded, infection does not apply, the camera
        // is inside a fluid, or an Oculus shader pack is active.
        if (world == null || shader == null || !InfectionManager.canChunkInfection(world)
                || event.getCamera().getFluidInCamera() != FogType.NONE
                || (ModList.get().isLoaded("oculus") && ShaderCompatUtil.isShaderActive())) {
            return;
        }
        Vec3 cameraPos = event.getCamera().getPosition();
        float weight = InfectionFogRenderer.getCurrentInfectionFogWeight(world, cameraPos);
        // Weights at or below 0.001 would leave the image effectively unchanged, so the copy and
        // draw are skipped.
        if (weight <= 0.001f) {
            return;
        }

        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        if (mainTarget.width <= 0 || mainTarget.height <= 0) {
            return;
        }
        // Take an explicit copy of the main framebuffer's color and depth before this pass.
        ensureSceneCopy(mainTarget.width, mainTarget.height);
        sceneCopy.copyDepthFrom(mainTarget);
        // Copies the main framebuffer's color into the snapshot texture from origin (0,0) at the
        // snapshot size, then clears the texture and read bindings and rebinds the main target for
        // writing.
        GlStateManager._glBindFramebuffer(GlConst.GL_READ_FRAMEBUFFER, mainTarget.frameBufferId);
        GlStateManager._bindTexture(sceneCopy.getColorTextureId());
        GlStateManager._glCopyTexSubImage2D(GlConst.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                sceneCopy.width, sceneCopy.height);
        GlStateManager._bindTexture(0);
        GlStateManager._glBindFramebuffer(GlConst.GL_READ_FRAMEBUFFER, 0);
        mainTarget.bindWrite(true);

        // Both inverses come from the world projection and must be taken before the projection is
        // replaced by the orthographic one below.
        Matrix4f inverseProjection = new Matrix4f(event.getProjectionMatrix()).invert();
        Matrix4f inverseViewRotation = new Matrix4f().set(RenderSystem.getInverseViewRotationMatrix());
        float[] fogColor = RenderSystem.getShaderFogColor();

        // Depth test and writes are off so the quad is neither clipped by nor written into scene
        // depth; blend is off so the shader output replaces each pixel.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.backupProjectionMatrix();
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.pushPose();
        modelView.setIdentity();
        // Vertices sit at z 0, so this shift puts them 2000 units away, inside the 1000 to 3000
        // near and far range of the projection set next.
        modelView.translate(0.0f, 0.0f, -2000.0f);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                0.0f, mainTarget.viewWidth, mainTarget.viewHeight, 0.0f, 1000.0f, 3000.0f),
                VertexSorting.ORTHOGRAPHIC_Z);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // The shader reads the snapshot rather than the main target it is drawing into.
        shader.setSampler("SceneColor", sceneCopy.getColorTextureId());
        shader.setSampler("SceneDepth", sceneCopy.getDepthTextureId());
        setMatrix(shader.getUniform("InverseProjection"), inverseProjection);
        setMatrix(shader.getUniform("InverseViewRotation"), inverseViewRotation);
        setMatrix(shader.MODEL_VIEW_MATRIX, RenderSystem.getModelViewMatrix());
        setMatrix(shader.PROJECTION_MATRIX, RenderSystem.getProjectionMatrix());
        setVector(shader.getUniform("CameraPosition"), (float) cameraPos.x, (float) cameraPos.y, (float) cameraPos.z);
        setVector(shader.getUniform("FogColor"), fogColor[0], fogColor[1], fogColor[2]);
        setFloat(shader.getUniform("FogWeight"), weight);
        // Render distance is clamped to 48..160: 32 becomes 48, 96 stays 96, 256 becomes 160.
        setFloat(shader.getUniform("FogDistance"), Math.max(48f, Math.min(minecraft.gameRenderer.getRenderDistance(), 160f)));
        setFloat(shader.getUniform("SeaLevel"), world.getSeaLevel());
        // Adding the partial tick gives a time that moves smoothly between ticks.
        setFloat(shader.getUniform("Time"), world.getGameTime() + event.getPartialTick());

        shader.apply();
        drawFullscreenQuad(mainTarget.viewWidth, mainTarget.viewHeight);
        shader.clear();

        // Undoes the earlier state changes: model view, projection, depth, shader color, then
        // rebinds the main target for later rendering.
        modelView.popPose();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        mainTarget.bindWrite(true);
    }

    /**
     * Releases the scene copy when the player leaves the world or a client level unloads.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        releaseSceneCopy();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Server-side levels also unload through this event; only client level unloads release the
        // snapshot.
        if (event.getLevel() instanceof ClientLevel) {
            releaseSceneCopy();
        }
    }

    private static void ensureSceneCopy(int width, int height) {
        // Reuses the snapshot only when both dimensions match; any resize destroys it and builds a
        // new one.
        if (sceneCopy != null && sceneCopy.width == width && sceneCopy.height == height) {
            return;
        }
        releaseSceneCopy();
        // Depth is enabled because copyDepthFrom and the SceneDepth sampler need a depth texture;
        // nearest filtering maps each screen pixel to one texel without blending depth values.
        sceneCopy = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        sceneCopy.setFilterMode(GlConst.GL_NEAREST);
    }

    private static void releaseSceneCopy() {
        TextureTarget target = sceneCopy;
        // The field is cleared first so no later frame can use the target; its GL buffers are
        // freed directly on the render thread or queued to it from elsewhere.
        sceneCopy = null;
        if (target != null) {
            if (RenderSystem.isOnRenderThreadOrInit()) {
                target.destroyBuffers();
            } else {
                RenderSystem.recordRenderCall(target::destroyBuffers);
            }
        }
    }

    private static void drawFullscreenQuad(int width, int height) {
        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // v is 0 at the bottom screen edge (y = height) and 1 at the top, matching the bottom-up
        // row order of GL textures so the snapshot is not flipped.
        buffer.vertex(0.0, height, 0.0).uv(0.0f, 0.0f).color(255, 255, 255, 255).endVertex();
        buffer.vertex(width, height, 0.0).uv(1.0f, 0.0f).color(255, 255, 255, 255).endVertex();
        buffer.vertex(width, 0.0, 0.0).uv(1.0f, 1.0f).color(255, 255, 255, 255).endVertex();
        buffer.vertex(0.0, 0.0, 0.0).uv(0.0f, 1.0f).color(255, 255, 255, 255).endVertex();
        BufferUploader.draw(buffer.end());
    }

    private static void setFloat(Uniform uniform, float value) {
        // Missing uniforms come back as null, so each setter skips them instead of failing.
        if (uniform != null) {
            uniform.set(value);
        }
    }

    private static void setVector(Uniform uniform, float x, float y, float z) {
        if (uniform != null) {
            uniform.set(x, y, z);
        }
    }

    private static void setMatrix(Uniform uniform, Matrix4f value) {
        if (uniform != null) {
            uniform.set(value);
        }
    }
}
