// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform: a named shader uniform holding `count` floats;
// setting more values than it holds fails, as the real buffer overflows.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;

public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public String getName() {
        return name;
    }

    public void set(float x) {
        put(x);
    }

    public void set(float x, float y, float z) {
        put(x, y, z);
    }

    public void set(float x, float y, float z, float w) {
        put(x, y, z, w);
    }

    public void set(Matrix4f matrix) {
        put(matrix.get(new float[16]));
    }

    public FloatBuffer getFloatBuffer() {
        return FloatBuffer.wrap(values.clone()).asReadOnlyBuffer();
    }

    private void put(float... update) {
        if (update.length > values.length) {
            throw new IllegalArgumentException("uniform " + name + " holds " + values.length + " values, got " + update.length);
        }
        System.arraycopy(update, 0, values, 0, update.length);
    }
}
