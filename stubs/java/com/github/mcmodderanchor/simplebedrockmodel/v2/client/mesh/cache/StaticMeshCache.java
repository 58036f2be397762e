// Stand-in for SimpleBedrockModel's StaticMeshCache: captured meshes by key, kept for a while after capture.
package com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.cache;

import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.capture.MeshGeometryProvider;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

public final class StaticMeshCache {
    private static final Map<List<Object>, Entry> ENTRIES = new HashMap<>();

    private StaticMeshCache() {
    }

    public static synchronized Entry get(List<Object> key, MeshGeometryProvider geometry, Duration keepAlive) {
        long now = System.nanoTime();
        Entry entry = ENTRIES.get(key);
        if (entry == null || now - entry.capturedAt() > keepAlive.toNanos()) {
            entry = new Entry(List.copyOf(geometry.capture()), now);
            ENTRIES.put(key, entry);
        }
        return entry;
    }

    public record Entry(List<RenderType> parts, long capturedAt) {
    }
}
