// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexSorting: orders primitives far to near by a key.
package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.function.ToDoubleFunction;
import java.util.stream.IntStream;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(centre -> centre.lengthSquared());
    VertexSorting ORTHOGRAPHIC_Z = byDistance(centre -> -centre.z());

    /** Indices of the primitive centres, the farthest first. */
    int[] sort(Vector3f[] centres);

    static VertexSorting byDistance(ToDoubleFunction<Vector3f> distance) {
        return centres -> IntStream.range(0, centres.length).boxed()
                .sorted(Comparator.comparingDouble((Integer i) -> distance.applyAsDouble(centres[i])).reversed())
                .mapToInt(Integer::intValue).toArray();
    }
}
