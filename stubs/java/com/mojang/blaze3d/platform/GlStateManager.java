// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: hands out texture and framebuffer ids
// and knows which are alive; binding and copying move no pixels here, since no GL context exists.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class GlStateManager {
    private static final Set<Integer> TEXTURES = new HashSet<>();
    private static final Set<Integer> FRAMEBUFFERS = new HashSet<>();
    private static int nextId = 1;

    private GlStateManager() {
    }

    public static synchronized int _genTexture() {
        TEXTURES.add(nextId);
        return nextId++;
    }

    public static synchronized void _deleteTexture(int texture) {
        TEXTURES.remove(texture);
    }

    /** Whether the id names a texture that was generated and not deleted. */
    public static synchronized boolean _isTexture(int texture) {
        return TEXTURES.contains(texture);
    }

    public static synchronized int glGenFramebuffers() {
        FRAMEBUFFERS.add(nextId);
        return nextId++;
    }

    public static synchronized void _glDeleteFramebuffers(int framebuffer) {
        FRAMEBUFFERS.remove(framebuffer);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _glCopyTexSubImage2D(int target, int level, int xOffset, int yOffset, int x, int y, int width, int height) {
    }
}
