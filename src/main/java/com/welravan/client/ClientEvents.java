/*
 * Hooks the client into Forge's mod and game event buses. After model baking it replaces the baked
 * model of every state of each configured terrain block with a smooth wrapper, and of each
 * DecorKinds candidate with a decor wrapper, and it registers the toggle key. Each client tick
 * drives StepAssist at start and end, plus the toggle and dev hooks at end. Logging out drops the
 * server config. The camera and the local player's model are both shifted by the same StepAssist
 * offset at the frame's partial tick.
 */
package com.welravan.client;

import com.welravan.WelraVan;
import com.welravan.client.compat.FrapiCompat;
import com.welravan.common.DecorKinds;
import com.welravan.common.SmoothConfig;
import com.welravan.common.SmoothRuntime;
import com.welravan.mixin.client.CameraAccessor;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Eventos de cliente: envoltura de los modelos de estado al hornear (terreno y decoración), teclas,
 * tick, cámara y render del jugador local.
 */
public final class ClientEvents {
    private ClientEvents() {}

    // Registro de la pantalla de config como extension point del mod.
    public static void registerConfigScreen() {
        // Called only on the client, from the mod constructor through DistExecutor; the factory
        // builds a SmoothConfigScreen whose parent is the screen it is opened from.
        net.minecraftforge.fml.ModLoadingContext.get().registerExtensionPoint(
                net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new SmoothConfigScreen(parent)));
    }

    @Mod.EventBusSubscriber(modid = WelraVan.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        // LOWEST: correr después de los demás suscriptores que modifican el mapa de modelos.
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onModifyBaking(ModelEvent.ModifyBakingResult event) {
            Map<ResourceLocation, BakedModel> models = event.getModels();

            // Terreno: bloques de la lista (o los predeterminados si la config aún no cargó).
            List<? extends String> ids;
            // Baking can run before the client config has loaded; get() then throws
            // IllegalStateException and the built-in defaults are used, and the decor patterns
            // below fall back the same way.
            try {
                ids = SmoothConfig.CLIENT.wrappedBlocks.get();
            } catch (IllegalStateException notLoadedYet) {
                ids = SmoothConfig.DEFAULT_WRAPPED;
            }
            int wrapped = 0;
            for (String id : ids) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                Block block = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
                if (block == null || block == Blocks.f_50016_) continue;
                // Each state has its own model location, so states are wrapped one by one: a block
                // with 4 states whose models are all present adds 4 to wrapped. The instanceof
                // test stops a repeated id from wrapping a model twice.
                for (BlockState state : block.m_49965_().m_61056_()) {
                    ModelResourceLocation mrl = BlockModelShaper.m_110895_(state);
                    BakedModel model = models.get(mrl);
                    if (model != null && !(model instanceof SmoothBakedModel)) {
                        models.put(mrl, FrapiCompat.wrap(model));
                        wrapped++;
                    }
                }
            }

            // Decoración: los bloques candidatos según DecorKinds se envuelven como modelo decorativo.
            try {
                // The patterns are handed to DecorKinds before the loop below asks isCandidate
                // about each registered block.
                DecorKinds.configure(SmoothConfig.CLIENT.decorOverlayPatterns.get());
            } catch (IllegalStateException notLoadedYet) {
                DecorKinds.configure(SmoothConfig.DEFAULT_OVERLAYS);
            }
            int decor = 0;
            for (Block block : ForgeRegistries.BLOCKS) {
                if (!DecorKinds.isCandidate(block)) continue;
                for (BlockState state : block.m_49965_().m_61056_()) {
                    ModelResourceLocation mrl = BlockModelShaper.m_110895_(state);
                    BakedModel model = models.get(mrl);
                    // States wrapped as terrain in the first pass are skipped, so a block that is
                    // both listed and a decor candidate keeps its terrain wrapper; states with no
                    // model and models already wrapped as decor are skipped too.
                    if (model == null || model instanceof SmoothBakedModel || model instanceof SmoothDecorModel) continue;
                    models.put(mrl, FrapiCompat.wrapDecor(model));
                    decor++;
                }
            }

            WelraVan.LOGGER.info("Smooth Terrain: {} modelos de estado envueltos, {} decorativos (FRAPI: {})",
                    wrapped, decor, FrapiCompat.available() ? "si" : "no");
        }

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(ClientHooks.TOGGLE);
        }
    }

    @Mod.EventBusSubscriber(modid = WelraVan.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            // START fires before the client's tick work and END after it, so tickStart and tickEnd
            // bracket each tick; the toggle key check and DevHarness run only at END, after
            // tickEnd.
            if (event.phase == TickEvent.Phase.START) {
                StepAssist.tickStart(mc);
            } else {
                StepAssist.tickEnd(mc);
                ClientHooks.tickToggle();
                com.welravan.client.dev.DevHarness.tick();
            }
        }

        // Al desconectarse se descarta la config de servidor.
        @SubscribeEvent
        public static void onLoggingOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
            // Uses the same hook as unloading the server config, so logging out is handled like an
            // unload of that config.
            SmoothRuntime.onServerConfigUnloaded();
        }

        /**
         * Desplaza la cámara del jugador local en Y según el offset del paso suavizado.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
            // LOWEST priority lets this run after other listeners have handled the camera; a
            // camera that follows any entity other than the local player is left as it is.
            Camera camera = event.getCamera();
            // Solo la cámara que sigue al jugador local.
            if (camera.m_90592_() != Minecraft.m_91087_().f_91074_) {
                return;
            }
            // Offset calculado con el partial tick del frame.
            double off = StepAssist.currentOffset((float) event.getPartialTick());
            // A zero offset leaves the camera untouched; otherwise only Y moves, written through
            // the CameraAccessor mixin.
            if (off != 0.0) {
                ((CameraAccessor) camera).welravan$setPosition(camera.m_90583_().m_82520_(0.0, off, 0.0));
            }
            // probeCamera gets the Y after the shift: a camera at 65.62 with offset -0.3 reports
            // 65.32. It also runs when the offset is zero.
            StepAssist.probeCamera(camera.m_90583_().f_82480_);
        }

        // El modelo del jugador local se desplaza con el mismo offset que la cámara.
        @SubscribeEvent
        public static void onRenderPlayerPre(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            if (event.getEntity() != Minecraft.m_91087_().f_91074_) return;
            // The pushed pose is popped in onRenderPlayerPost, and both handlers test the same
            // entity, so each push for the local player has its pop; the same offset as the camera
            // keeps the model in line with the view.
            event.getPoseStack().m_85836_();
            event.getPoseStack().m_85837_(0.0, StepAssist.currentOffset(event.getPartialTick()), 0.0);
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(net.minecraftforge.client.event.RenderPlayerEvent.Post event) {
            if (event.getEntity() != Minecraft.m_91087_().f_91074_) return;
            event.getPoseStack().m_85849_();
        }
    }
}
