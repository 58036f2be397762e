// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader: draws a finished buffer and records each draw:
// the program, its uniform values and samplers at that moment, the shader colour and the vertices. As in Minecraft,
// drawWithShader draws with RenderSystem's shader (setting its matrices, applying it, then clearing it), and draw
// with the program that is bound now, applying none.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

public final class BufferUploader {
    private static final List<Draw> DRAWS = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("no shader program to draw with");
        }
        if (shader.MODEL_VIEW_MATRIX != null) {
            shader.MODEL_VIEW_MATRIX.set(RenderSystem.getModelViewMatrix());
        }
        if (shader.PROJECTION_MATRIX != null) {
            shader.PROJECTION_MATRIX.set(RenderSystem.getProjectionMatrix());
        }
        shader.apply();
        draw(buffer);
        shader.clear();
    }

    public static void draw(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance program = ShaderInstance.getLastAppliedShader();
        if (program == null) {
            throw new IllegalStateException("no shader program to draw with");
        }
        DRAWS.add(new Draw(program, program.uniformValues(), program.samplers(), RenderSystem.getShaderColor().clone(),
                buffer.mode(), buffer.vertices()));
    }

    /** Every draw so far, oldest first; tests clear it. */
    public static List<Draw> draws() {
        return DRAWS;
    }

    public record Draw(ShaderInstance program, Map<String, float[]> uniforms, Map<String, Object> samplers,
                       float[] shaderColor, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices) {
    }
}
