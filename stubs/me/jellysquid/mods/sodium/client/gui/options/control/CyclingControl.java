package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;

import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Sodium 0.5's cycling control: steps through an enum's values by name.
 */
public final class CyclingControl<T extends Enum<T>> {
    private final OptionImpl<?, T> option;
    private final T[] values;
    private final Component[] names;

    public CyclingControl(OptionImpl<?, T> option, Class<T> type, Component[] names) {
        this.option = option;
        this.values = type.getEnumConstants();
        this.names = names;
    }
}
