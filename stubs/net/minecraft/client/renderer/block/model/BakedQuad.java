package net.minecraft.client.renderer.block.model;

/**
 * Stand-in (stubs/) for Minecraft's baked quad, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public class BakedQuad {
}
