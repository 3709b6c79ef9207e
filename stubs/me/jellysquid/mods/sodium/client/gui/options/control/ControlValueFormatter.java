package me.jellysquid.mods.sodium.client.gui.options.control;

import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Sodium 0.5's slider value formatter.
 */
public interface ControlValueFormatter {
    Component format(int value);
}
