package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;

/**
 * Stand-in (stubs/) for Sodium 0.5's tick box control for a boolean option.
 */
public final class TickBoxControl {
    private final OptionImpl<?, Boolean> option;

    public TickBoxControl(OptionImpl<?, Boolean> option) {
        this.option = option;
    }
}
