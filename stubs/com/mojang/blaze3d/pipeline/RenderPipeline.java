package com.mojang.blaze3d.pipeline;

/**
 * Stand-in (stubs/) for blaze3d's render pipeline: named, with no shaders of its own.
 */
public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }
}
