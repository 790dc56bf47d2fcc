// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A config spec with its values in memory (no file). As in Forge, get() and set() throw
 * IllegalStateException until the host has loaded the spec; on load a value out of its range goes back to its default.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private boolean loaded;
    private int saves;

    public void save() { saves++; }

    /** Host side: loads (true) or unloads (false) the config. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded) values.forEach(ConfigValue::correct);
    }

    /** Host side: how many times the mod saved this config. */
    public int saves() { return saves; }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            return Pair.of(consumer.apply(this), spec);
        }

        /**
         * Comments and path sections are dropped, so each value is known only by its object, where
         * Forge keys it by its full dotted path.
         */
        public Builder comment(String... lines) { return this; }

        public Builder push(String path) { return this; }

        public Builder pop() { return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(spec, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(spec, defaultValue, v -> v >= min && v <= max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(spec, defaultValue, v -> v >= min && v <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(spec, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // On load, a list with any bad element goes back to its whole default here; Forge
            // drops only the bad elements and falls back to the default when none are left.
            return add(new ConfigValue<List<? extends T>>(spec, defaultValue, l -> l.stream().allMatch(elementValidator)));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final T defaultValue;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(ForgeConfigSpec spec, T defaultValue, Predicate<T> valid) {
            this.spec = spec;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        public T get() {
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T value) {
            if (!spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
            this.value = value;
        }

        private void correct() {
            if (!valid.test(value)) value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, boolean defaultValue) { super(spec, defaultValue, v -> true); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec spec, int defaultValue, Predicate<Integer> valid) { super(spec, defaultValue, valid); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ForgeConfigSpec spec, double defaultValue, Predicate<Double> valid) { super(spec, defaultValue, valid); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(ForgeConfigSpec spec, T defaultValue) { super(spec, defaultValue, v -> v != null); }
    }
}
