// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public interface QuadEmitter extends MutableQuadView {
    QuadEmitter fromVanilla(BakedQuad quad, RenderMaterial material, Direction cullFace);

    QuadEmitter emit();
}
