// Stand-in for SimpleBedrockModel's MeshRenderDebug: the debug settings a mesh draw runs with.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.debug;

public final class MeshRenderDebug {
    private MeshRenderDebug() {
    }

    public record DrawAttributes(boolean wireframe) {
        public static final DrawAttributes NONE = new DrawAttributes(false);
    }
}
