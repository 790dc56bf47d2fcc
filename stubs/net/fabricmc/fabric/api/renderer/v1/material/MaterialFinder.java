// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public interface MaterialFinder {
    MaterialFinder copyFrom(RenderMaterial material);

    MaterialFinder ambientOcclusion(TriState mode);

    RenderMaterial find();
}
