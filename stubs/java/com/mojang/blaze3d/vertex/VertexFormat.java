// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: the named attributes of a vertex, and the
// primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> attributes;

    public VertexFormat(List<String> attributes) {
        this.attributes = List.copyOf(attributes);
    }

    public List<String> getElementAttributeNames() {
        return attributes;
    }

    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
