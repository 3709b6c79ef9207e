/*
 * Clamps and floors numbers; the SRG-named methods call the same clamps.
 */
package net.minecraft.util;

/**
 * Stand-in (stubs/) for Minecraft's math helpers, with the SRG names of the older Forge classes.
 */
public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14045_(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return clamp(value, min, max);
    }
}
