// Stand-in for Minecraft's SubmitNodeStorage (the game is not served): keeps a frame's submissions
// and, when the frame is drawn, runs each geometry callback with a copy of the pose taken at
// submission and a buffer that records the vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public final class SubmitNodeStorage implements SubmitNodeCollector {
    /** A drawn custom geometry: its render type and the vertices its callback gave. */
    public record Geometry(RenderType renderType, List<BufferBuilder.Vertex> vertices) {}

    /** A submitted text: what it says, where it starts (x) under which pose, and its ARGB colour. */
    public record Text(String text, Matrix4f pose, float x, int color) {}

    private record Pending(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {}

    private final List<Pending> pending = new ArrayList<>();
    public final List<Geometry> geometry = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        pending.add(new Pending(pose.last().copy(), renderType, renderer));
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, String text, boolean dropShadow,
                           Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
        texts.add(new Text(text, new Matrix4f(pose.last().pose()), x, color));
    }

    /** Draws what was submitted, in submission order. */
    public void draw() {
        for (Pending p : pending) {
            BufferBuilder buffer = new BufferBuilder();
            p.renderer().render(p.pose(), buffer);
            geometry.add(new Geometry(p.renderType(), buffer.vertices()));
        }
        pending.clear();
    }

    public int vertexCount() {
        return geometry.stream().mapToInt(g -> g.vertices().size()).sum();
    }
}
