// Stand-in for the host (Fabric Rendering API on Forge), not the real class: only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1;

/** No renderer is registered in the stand-in: getRenderer() answers null. */
public interface RendererAccess {
    RendererAccess INSTANCE = () -> null;

    Renderer getRenderer();
}
