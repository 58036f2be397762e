// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: the main camera, the render distance in
// blocks, and renderLevel, which sets the frame's projection and posts each level render stage on the Forge bus.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private float renderDistance = 192.0f;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public float getRenderDistance() {
        return renderDistance;
    }

    /** The stand-in has no options screen: this is the render-distance option times 16. */
    public void setRenderDistance(float renderDistance) {
        this.renderDistance = renderDistance;
    }

    public Matrix4f getProjectionMatrix(double fov) {
        RenderTarget target = minecraft.getMainRenderTarget();
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) target.width / target.height,
                0.05f, renderDistance * 4.0f);
    }

    public void renderLevel(float partialTick, long finishTimeNano, PoseStack poseStack) {
        Matrix4f projection = getProjectionMatrix(70.0);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, projection, partialTick, mainCamera));
        }
    }
}
