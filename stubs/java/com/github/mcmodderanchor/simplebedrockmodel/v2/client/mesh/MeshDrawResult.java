// Stand-in for SimpleBedrockModel's MeshDrawResult: whether a cached mesh was drawn or the caller must fall back.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh;

public enum MeshDrawResult {
    DRAWN, FALLBACK
}
