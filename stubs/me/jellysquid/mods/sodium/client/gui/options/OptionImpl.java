package me.jellysquid.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Sodium 0.5's option: a name, a tooltip, a control, and a binding that reads and
 * writes the value through its storage's data.
 */
public final class OptionImpl<S, T> {
    private final OptionStorage<S> storage;
    private final Component name;
    private final Component tooltip;
    private final BiConsumer<S, T> setter;
    private final Function<S, T> getter;
    private Object control;

    private OptionImpl(OptionStorage<S> storage, Component name, Component tooltip, BiConsumer<S, T> setter, Function<S, T> getter) {
        this.storage = storage;
        this.name = name;
        this.tooltip = tooltip;
        this.setter = setter;
        this.getter = getter;
    }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) {
        return new Builder<>(storage);
    }

    public static final class Builder<S, T> {
        private final OptionStorage<S> storage;
        private Component name;
        private Component tooltip;
        private Function<OptionImpl<S, T>, ?> control;
        private BiConsumer<S, T> setter;
        private Function<S, T> getter;

        private Builder(OptionStorage<S> storage) {
            this.storage = storage;
        }

        public Builder<S, T> setName(Component name) {
            this.name = name;
            return this;
        }

        public Builder<S, T> setTooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder<S, T> setControl(Function<OptionImpl<S, T>, ?> control) {
            this.control = control;
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            this.setter = setter;
            this.getter = getter;
            return this;
        }

        /**
         * Name, tooltip and binding may stay null in this stub, while Sodium's build rejects each
         * missing one with a check; a missing control here fails only as a NullPointerException
         * when it is applied.
         */
        public OptionImpl<S, T> build() {
            OptionImpl<S, T> option = new OptionImpl<>(storage, name, tooltip, setter, getter);
            option.control = control.apply(option);
            return option;
        }
    }
}
