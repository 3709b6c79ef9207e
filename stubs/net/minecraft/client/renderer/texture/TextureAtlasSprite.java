package net.minecraft.client.renderer.texture;

/**
 * Stand-in (stubs/) for Minecraft's atlas sprite, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public class TextureAtlasSprite {
}
