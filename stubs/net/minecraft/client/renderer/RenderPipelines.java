package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Stand-in (stubs/) for Minecraft's render pipelines: the cutout terrain pipeline.
 */
public final class RenderPipelines {
    public static final RenderPipeline CUTOUT = new RenderPipeline("minecraft:pipeline/cutout");

    private RenderPipelines() {
    }
}
