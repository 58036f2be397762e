// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the render state the code sets and reads
// (shader colour, fog colour, matrices, the current shader, calls queued for the render thread); GL toggles change nothing here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] shaderFogColor = {0.0f, 0.0f, 0.0f, 0.0f};
    private static final PoseStack modelViewStack = new PoseStack();
    private static final Queue<RenderCall> recordingQueue = new ConcurrentLinkedQueue<>();
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static final Matrix3f inverseViewRotationMatrix = new Matrix3f();
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {
    }

    /** No render thread is ever set up here, which counts as init: every caller may render. */
    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    /**
     * Queued calls are never run here, whereas Minecraft replays the queue on the render thread.
     */
    public static void recordRenderCall(RenderCall call) {
        recordingQueue.add(call);
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderFogColor(float red, float green, float blue, float alpha) {
        shaderFogColor[0] = red;
        shaderFogColor[1] = green;
        shaderFogColor[2] = blue;
        shaderFogColor[3] = alpha;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    /**
     * The supplier is kept and called on each getShader, whereas Minecraft calls it once here and
     * keeps the result.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static Matrix3f getInverseViewRotationMatrix() {
        return inverseViewRotationMatrix;
    }

    public static PoseStack getModelViewStack() {
        return modelViewStack;
    }

    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack.last().pose());
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * sorting is ignored here, while Minecraft also keeps it for later draws.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
