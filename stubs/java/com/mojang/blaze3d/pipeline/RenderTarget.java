// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: a framebuffer with a colour texture and an
// optional depth texture, whose GL ids come from the stand-in GlStateManager (no pixels are held).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /**
     * Only ids are handed out here, and onOsx is ignored. Minecraft also allocates and attaches
     * the textures, checks the framebuffer and clears it.
     */
    public void createBuffers(int width, int height, boolean onOsx) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        frameBufferId = GlStateManager.glGenFramebuffers();
        colorTextureId = GlStateManager._genTexture();
        depthBufferId = useDepth ? GlStateManager._genTexture() : -1;
        setFilterMode(GlConst.GL_NEAREST);
    }

    public void destroyBuffers() {
        if (depthBufferId > -1) {
            GlStateManager._deleteTexture(depthBufferId);
            depthBufferId = -1;
        }
        if (colorTextureId > -1) {
            GlStateManager._deleteTexture(colorTextureId);
            colorTextureId = -1;
        }
        if (frameBufferId > -1) {
            GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, 0);
            GlStateManager._glDeleteFramebuffers(frameBufferId);
            frameBufferId = -1;
        }
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /** Copies the other target's depth into this one (a framebuffer blit; no pixels are modelled here). */
    public void copyDepthFrom(RenderTarget other) {
        GlStateManager._glBindFramebuffer(GlConst.GL_READ_FRAMEBUFFER, other.frameBufferId);
        GlStateManager._glBindFramebuffer(GlConst.GL_DRAW_FRAMEBUFFER, frameBufferId);
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, 0);
    }

    /**
     * setViewport is ignored here, while Minecraft also sets the viewport when it is true.
     */
    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, frameBufferId);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
