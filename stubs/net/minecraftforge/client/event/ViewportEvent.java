// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
        private final Camera camera;
        private final double partialTick;

        public ComputeCameraAngles(Camera camera, double partialTick) {
            this.camera = camera;
            this.partialTick = partialTick;
        }

        public Camera getCamera() { return camera; }

        public double getPartialTick() { return partialTick; }
    }
}
