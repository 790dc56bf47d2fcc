/*
 * Checks the mod's config life cycle through the host's event buses: loading applies both specs,
 * later edits are respected on reload, unloading and logging out return collision to vanilla, and
 * client reloads only remesh once a level exists. Both tests share static config state, and
 * Host.start runs the setup at most once per JVM.
 */
package com.welravan;

import static org.junit.jupiter.api.Assertions.*;

import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.Test;

/** The mod registers its specs; loading applies them (migration once); unloading and logging out go vanilla. */
class StartTest {

    @Test
    void loadingAppliesAndMigratesOnceThenUnloadingAndLogoutReturnToVanilla() {
        Host.start();
        // The two specs are one server and one client config, as the filters below rely on.
        assertEquals(2, ModLoadingContext.get().configs().size());
        assertTrue(SmoothRuntime.collisionEnabled());
        assertEquals(SmoothConfig.CONFIG_VERSION, SmoothConfig.SERVER.configVersion.get());
        assertEquals(0.3, SmoothConfig.CLIENT.smoothStepSeconds.get());
        assertEquals(4, SmoothRuntime.collisionSlices());

        // A later edit by the user is respected: the migration does not run again.
        SmoothConfig.SERVER.collisionMode.set(SmoothConfig.CollisionMode.VANILLA);
        // Both edits are made before one reload, showing that a reload carries over every changed
        // value.
        SmoothConfig.SERVER.maxStep.set(3);
        Host.load(ModConfig.Type.SERVER);
        assertFalse(SmoothRuntime.collisionEnabled());
        assertEquals(3, SmoothRuntime.params().maxStep);

        SmoothConfig.SERVER.collisionMode.set(SmoothConfig.CollisionMode.DEFORMED);
        Host.load(ModConfig.Type.SERVER);
        assertTrue(SmoothRuntime.collisionEnabled());
        ModConfig server = ModLoadingContext.get().configs().stream()
                .filter(c -> c.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        // Unloading is posted directly, not through Host.load, so the spec is not marked loaded
        // again.
        Host.modBus(new ModConfigEvent.Unloading(server));
        assertFalse(SmoothRuntime.collisionEnabled());
        assertEquals(1, SmoothRuntime.params().maxStep, "unloading returns to the default field");

        Host.load(ModConfig.Type.SERVER);
        assertTrue(SmoothRuntime.collisionEnabled());
        // Collision is switched on again first, so the assertion after the logout shows the logout
        // itself turned it off.
        Host.forgeBus(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(SmoothRuntime.collisionEnabled());
    }

    @Test
    void configEventsOfOtherModsAreIgnoredAndReloadRemeshesOnlyWithALevel() {
        Host.start();
        // The edit is not loaded through the mod's own config. The reload that follows belongs to
        // another mod id while sharing the same spec, so the runtime staying true shows the
        // handler filters events by owner.
        SmoothConfig.CLIENT.renderEnabled.set(false);
        Host.modBus(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.CLIENT, SmoothConfig.CLIENT_SPEC, "othermod")));
        assertTrue(SmoothRuntime.renderEnabled());

        // Baseline of the rebuild counter. The shared client may already hold a level from another
        // test, so counts are compared rather than fixed.
        int before = Minecraft.m_91087_().f_91060_.rebuilds;
        Host.load(ModConfig.Type.CLIENT);
        assertFalse(SmoothRuntime.renderEnabled());
        assertEquals(before, Minecraft.m_91087_().f_91060_.rebuilds, "no level yet: nothing to remesh");
        // A one-row, one-column level sets the client's level, so the next reload has something to
        // remesh.
        Host.terrain(1, 0);
        SmoothConfig.CLIENT.renderEnabled.set(true);
        Host.load(ModConfig.Type.CLIENT);
        assertTrue(SmoothRuntime.renderEnabled());
        assertEquals(before + 1, Minecraft.m_91087_().f_91060_.rebuilds);
    }
}
