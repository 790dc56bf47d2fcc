// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.impl.client.indigo.renderer.render;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/** The renderer's block context: runs each emitted quad through the pushed transforms and keeps those that pass. */
public class BlockRenderContext implements RenderContext {
    private static final RenderMaterial STANDARD = new RenderMaterial() {};

    /** Host side: the quads that reached the buffer, back in vanilla vertex format. */
    public final List<BakedQuad> emitted = new ArrayList<>();
    private final Deque<QuadTransform> transforms = new ArrayDeque<>();
    private final Emitter emitter = new Emitter();

    @Override
    public QuadEmitter getEmitter() { return emitter; }

    @Override
    public void pushTransform(QuadTransform transform) { transforms.push(transform); }

    @Override
    public void popTransform() { transforms.pop(); }

    /**
     * Unlike Indigo, which culls, lights and buffers each quad that passes the transforms, this
     * emitter only turns it back into vanilla colour order and adds it to emitted.
     */
    private final class Emitter implements QuadEmitter {
        private int[] v;
        private BakedQuad from;
        private RenderMaterial material;

        private static int swapRedBlue(int c) { return (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF); }

        @Override
        public QuadEmitter fromVanilla(BakedQuad quad, RenderMaterial material, Direction cullFace) {
            from = quad;
            v = quad.m_111303_().clone();
            for (int i = 0; i < 4; i++) v[i * 8 + 3] = swapRedBlue(v[i * 8 + 3]);
            this.material = material != null ? material : STANDARD;
            return this;
        }

        @Override
        public QuadEmitter emit() {
            for (QuadTransform t : transforms) if (!t.transform(this)) return this;
            for (int i = 0; i < 4; i++) v[i * 8 + 3] = swapRedBlue(v[i * 8 + 3]);
            emitted.add(new BakedQuad(v, from.m_111305_(), from.m_111306_(), from.m_173410_(), from.m_111307_(),
                    from.hasAmbientOcclusion() && material == STANDARD));
            return this;
        }

        private float f(int i, int offset) { return Float.intBitsToFloat(v[i * 8 + offset]); }

        private void set(int i, int offset, float value) { v[i * 8 + offset] = Float.floatToRawIntBits(value); }

        @Override public float x(int i) { return f(i, 0); }
        @Override public float y(int i) { return f(i, 1); }
        @Override public float z(int i) { return f(i, 2); }
        @Override public float u(int i) { return f(i, 4); }
        @Override public float v(int i) { return f(i, 5); }
        @Override public int color(int i) { return v[i * 8 + 3]; }
        @Override public Direction nominalFace() { return from.m_111306_(); }
        /**
         * Gives the quad's own direction here, while Fabric works out the light face from the
         * vertex geometry.
         */
        @Override public Direction lightFace() { return from.m_111306_(); }
        @Override public RenderMaterial material() { return material; }

        @Override
        public MutableQuadView pos(int i, float x, float y, float z) {
            set(i, 0, x);
            set(i, 1, y);
            set(i, 2, z);
            return this;
        }

        @Override
        public MutableQuadView normal(int i, float x, float y, float z) {
            v[i * 8 + 7] = (Math.round(x * 127) & 0xFF) | (Math.round(y * 127) & 0xFF) << 8 | (Math.round(z * 127) & 0xFF) << 16;
            return this;
        }

        @Override
        public MutableQuadView color(int i, int argb) {
            v[i * 8 + 3] = argb;
            return this;
        }

        @Override
        public MutableQuadView uv(int i, float u, float vv) {
            set(i, 4, u);
            set(i, 5, vv);
            return this;
        }

        @Override
        public MutableQuadView material(RenderMaterial material) {
            this.material = material;
            return this;
        }
    }
}
