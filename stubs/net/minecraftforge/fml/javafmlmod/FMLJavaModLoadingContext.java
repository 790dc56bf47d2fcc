// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    /**
     * One bus for every mod, unlike Forge's bus per mod.
     */
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modBus; }

    /** Host side: constructs a @Mod class as FML does, with its id as the active mod. */
    public static Object constructMod(Class<?> modClass) throws ReflectiveOperationException {
        ModLoadingContext.get().activeModId = modClass.getAnnotation(Mod.class).value();
        return modClass.getConstructor().newInstance();
    }
}
