// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.client.model;

/** Offsets in a vertex of the block format: position, colour (ABGR), uv, light, normal; 8 ints a vertex. */
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int NORMAL = 7;
}
