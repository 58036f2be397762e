// Stand-in for SimpleBedrockModel's MeshBatchRenderer: draws mesh parts material by material; each begun material
// sets up its render state, and every part drawn is recorded with its material and the shader colour at that time.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

public class MeshBatchRenderer {
    private static final List<Drawn> DRAWN = new ArrayList<>();

    private RenderType material;

    public boolean beginMaterial(RenderType material, Matrix4f modelView) {
        if (this.material != null) {
            throw new IllegalStateException("material " + this.material + " was not ended");
        }
        material.setupRenderState();
        this.material = material;
        return true;
    }

    public void drawPart() {
        DRAWN.add(new Drawn(material, RenderSystem.getShaderColor().clone()));
    }

    public void endMaterial() {
        material.clearRenderState();
        material = null;
    }

    /** Every part drawn so far, oldest first; tests clear it. */
    public static List<Drawn> drawn() {
        return DRAWN;
    }

    public record Drawn(RenderType material, float[] shaderColor) {
    }
}
