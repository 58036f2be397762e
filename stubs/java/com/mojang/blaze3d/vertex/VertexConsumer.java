// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: receives vertices element by element.
package com.mojang.blaze3d.vertex;

/**
 * Lacks the real interface's default overloads, such as float colours and matrix-transformed
 * vertices.
 */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int red, int green, int blue, int alpha);

    VertexConsumer uv(float u, float v);

    VertexConsumer overlayCoords(int u, int v);

    VertexConsumer uv2(int u, int v);

    VertexConsumer normal(float x, float y, float z);

    void endVertex();
}
