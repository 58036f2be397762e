// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: collects the vertices written between begin and
// end; the finished buffer lists them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private List<Vertex> vertices;
    private double x, y, z;
    private int red = 255, green = 255, blue = 255, alpha = 255;
    private float u, v, normalX, normalY, normalZ;
    private int overlay, light;

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (vertices != null) {
            throw new IllegalStateException("Already building!");
        }
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    public RenderedBuffer end() {
        if (vertices == null) {
            throw new IllegalStateException("Not building!");
        }
        RenderedBuffer buffer = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices = null;
        return buffer;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer overlayCoords(int u, int v) {
        this.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        this.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        this.normalX = x;
        this.normalY = y;
        this.normalZ = z;
        return this;
    }

    @Override
    public void endVertex() {
        if (vertices == null) {
            throw new IllegalStateException("Not building!");
        }
        // Attributes not set for this vertex keep earlier values, and the format is not checked.
        // Minecraft writes only the format's elements and throws if a vertex leaves one unfilled.
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, normalX, normalY, normalZ));
    }

    public record Vertex(double x, double y, double z, int red, int green, int blue, int alpha, float u, float v,
                         int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
    }
}
