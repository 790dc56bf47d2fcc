// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Cycles through its values when pressed and reports each new value. */
public class CycleButton<T> extends AbstractButton {
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final Function<T, Tooltip> tooltips;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(Component label, Builder<T> b, OnValueChange<T> onValueChange) {
        // The message is the label alone here, while the real button shows the label together with
        // the current value's text.
        super(label);
        this.values = b.values;
        this.stringifier = b.stringifier;
        this.tooltips = b.tooltips;
        this.onValueChange = onValueChange;
        this.value = b.initial != null ? b.initial : values.get(0);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) { return new Builder<>(valueStringifier); }

    public static Builder<Boolean> m_168916_(boolean initialValue) {
        return new Builder<Boolean>(v -> Component.m_237115_(v ? "options.on" : "options.off"))
                .m_168961_(true, false).m_168948_(initialValue);
    }

    /**
     * Always steps forward here, while the real button steps backward when Shift is held.
     */
    @Override
    public void m_5691_() {
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.onValueChange(this, value);
    }

    public T m_168883_() { return value; }

    @Override
    public Tooltip tooltip() { return tooltips == null ? null : tooltips.apply(value); }

    /** Host side: the text shown for the current value. */
    public Component valueMessage() { return stringifier.apply(value); }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private List<T> values = List.of();
        private T initial;
        private Function<T, Tooltip> tooltips;

        private Builder(Function<T, Component> stringifier) { this.stringifier = stringifier; }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initial = initialValue;
            return this;
        }

        public Builder<T> m_232498_(Function<T, Tooltip> tooltipSupplier) {
            this.tooltips = tooltipSupplier;
            return this;
        }

        /**
         * The position and size are ignored here, while the real builder places and sizes the
         * button with them.
         */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(label, this, onValueChange);
        }
    }
}
