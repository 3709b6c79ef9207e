package net.minecraft.client.renderer.block.model;

/**
 * Stand-in (stubs/) for Minecraft's item model transforms, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public class ItemTransforms {
}
