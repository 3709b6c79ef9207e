package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;

/**
 * Stand-in (stubs/) for Sodium 0.5's slider control: an integer range in steps, shown by a formatter.
 */
public final class SliderControl {
    private final OptionImpl<?, Integer> option;
    private final int min;
    private final int max;
    private final int interval;
    private final ControlValueFormatter mode;

    public SliderControl(OptionImpl<?, Integer> option, int min, int max, int interval, ControlValueFormatter mode) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.interval = interval;
        this.mode = mode;
    }
}
