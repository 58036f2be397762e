// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderCall: work queued for the render thread.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
