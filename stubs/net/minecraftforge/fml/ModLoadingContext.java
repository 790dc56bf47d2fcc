// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the one mod the stand-in host loads: its configs and extension points. */
public class ModLoadingContext {
    /**
     * One shared context for every caller, unlike Forge, which keeps one per loading thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();
    /** Host side: id of the mod being constructed. */
    public String activeModId;

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point,
            Supplier<T> extension) {
        extensions.put(point, extension);
    }

    /** Host side: the configs registered so far. */
    public List<ModConfig> configs() { return configs; }

    /** Host side: a registered extension point. */
    @SuppressWarnings("unchecked")
    public <T> T extension(Class<T> point) { return (T) extensions.get(point).get(); }
}
