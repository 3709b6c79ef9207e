package net.minecraft.client.input;

/**
 * Stand-in (stubs/) for Minecraft's mouse button event: where the pointer is, and which button.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
