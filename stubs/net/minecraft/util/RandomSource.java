package net.minecraft.util;

/**
 * Stand-in (stubs/) for Minecraft's random source, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public interface RandomSource {
}
