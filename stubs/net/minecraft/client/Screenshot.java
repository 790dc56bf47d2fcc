// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.network.chat.Component;

/** Nothing is drawn in the stand-in: a screenshot is a blank image. */
public final class Screenshot {
    private Screenshot() {}

    public static NativeImage m_92279_(RenderTarget target) { return new NativeImage(1, 1, false); }

    /**
     * Always reports failure and writes no file, unlike the real grab.
     */
    public static void m_92295_(File gameDirectory, String fileName, RenderTarget target, Consumer<Component> messageConsumer) {
        messageConsumer.accept(Component.m_237115_("screenshot.failure"));
    }
}
