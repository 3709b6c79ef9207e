package net.minecraft.client.gui;

/**
 * Stand-in (stubs/) for Minecraft's font: the stand-in draws text as plain strings, so it holds no glyphs.
 */
public class Font {
}
