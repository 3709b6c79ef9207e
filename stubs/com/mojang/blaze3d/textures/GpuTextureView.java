package com.mojang.blaze3d.textures;

/**
 * Stand-in (stubs/) for blaze3d's texture view: the stand-in render pass draws nothing, so it views no
 * texture.
 */
public class GpuTextureView {
}
