// Stand-in for SimpleBedrockModel's MeshGeometryProvider: captures a model's geometry as parts, one material each.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.capture;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

@FunctionalInterface
public interface MeshGeometryProvider {
    /** The material of each captured part, in drawing order. */
    List<RenderType> capture();
}
