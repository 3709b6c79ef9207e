package net.minecraft.client.renderer;

/**
 * Stand-in (stubs/) for Minecraft's render type, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public class RenderType {
}
