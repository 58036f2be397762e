// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlConst: the OpenGL constants the code names.
package com.mojang.blaze3d.platform;

public final class GlConst {
    public static final int GL_TEXTURE_2D = 3553;
    public static final int GL_NEAREST = 9728;
    public static final int GL_FRAMEBUFFER = 36160;
    public static final int GL_READ_FRAMEBUFFER = 36008;
    public static final int GL_DRAW_FRAMEBUFFER = 36009;

    private GlConst() {
    }
}
