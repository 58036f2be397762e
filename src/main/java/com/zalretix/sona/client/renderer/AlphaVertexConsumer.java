package com.zalretix.sona.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Forwards every vertex element to its delegate, scaling the colour alpha by a fixed factor.
 */
public class AlphaVertexConsumer implements VertexConsumer {

    private final VertexConsumer delegate;

    private final float alpha;

    public AlphaVertexConsumer(VertexConsumer delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        // Each call returns this wrapper, so chained calls keep going through it.
        delegate.vertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
        // E.g. alpha 200 with a factor of 0.3 writes 60.
        delegate.color(red, green, blue, Math.max(0, Math.min(Math.round(alpha * this.alpha), 255)));
        return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
        delegate.uv(u, v);
        return this;
    }

    @Override
    public VertexConsumer overlayCoords(int u, int v) {
        delegate.overlayCoords(u, v);
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        delegate.uv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        delegate.normal(x, y, z);
        return this;
    }

    @Override
    public void endVertex() {
        delegate.endVertex();
    }
}
