// Stand-in for Minecraft's SubmitNodeCollector: submitted geometry is recorded vertex by vertex.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Unlike Minecraft, which stores submissions and draws them later, this stub runs the renderer at
 * once and ignores the pose, so recorded coordinates stay untransformed.
 */
public class SubmitNodeCollector {
    /** Draws custom geometry into the vertex consumer it is handed. */
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** One recorded vertex with its colour. */
    public record Vertex(String renderType, float x, float y, float z, int r, int g, int b, int a) {}

    private final List<Vertex> vertices = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poses.last(), new VertexConsumer() {
            private float x;
            private float y;
            private float z;

            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float vx, float vy, float vz) {
                x = vx;
                y = vy;
                z = vz;
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                vertices.add(new Vertex(type.name(), x, y, z, r, g, b, a));
                return this;
            }
        });
    }

    public List<Vertex> vertices() {
        return vertices;
    }
}
