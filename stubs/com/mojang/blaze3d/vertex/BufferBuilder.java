// Stand-in for Minecraft's BufferBuilder (the game is not served): keeps each vertex it is given,
// in order, as the frame's record of what was drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class BufferBuilder implements VertexConsumer {
    /** One vertex: position (after the pose), colour, UV, overlay, light and normal. */
    public static final class Vertex {
        public final float x, y, z;
        public int r, g, b, a, overlay, light;
        public float u, v, nx, ny, nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    private Vertex last() { return vertices.get(vertices.size() - 1); }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        Vertex v = last();
        v.r = r; v.g = g; v.b = b; v.a = a;
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override public VertexConsumer setOverlay(int overlay) {
        last().overlay = overlay;
        return this;
    }

    @Override public VertexConsumer setLight(int light) {
        last().light = light;
        return this;
    }

    @Override public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = last();
        v.nx = x; v.ny = y; v.nz = z;
        return this;
    }
}
