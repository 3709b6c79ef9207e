package net.minecraft.core;

/**
 * Stand-in (stubs/) for Minecraft's six directions.
 */
public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
