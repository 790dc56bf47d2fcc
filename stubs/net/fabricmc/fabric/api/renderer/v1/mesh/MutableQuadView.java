// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.core.Direction;

/** One quad's vertices, editable in place; colours are ARGB. */
public interface MutableQuadView {
    float x(int vertexIndex);
    float y(int vertexIndex);
    float z(int vertexIndex);
    MutableQuadView pos(int vertexIndex, float x, float y, float z);
    Direction nominalFace();
    Direction lightFace();
    MutableQuadView normal(int vertexIndex, float x, float y, float z);
    int color(int vertexIndex);
    MutableQuadView color(int vertexIndex, int argb);
    float u(int vertexIndex);
    float v(int vertexIndex);
    MutableQuadView uv(int vertexIndex, float u, float v);
    RenderMaterial material();
    MutableQuadView material(RenderMaterial material);
}
