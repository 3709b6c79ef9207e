package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

/**
 * Stand-in (stubs/) for blaze3d's command encoder: it opens render passes, and maps a GL buffer so the
 * host can read what the GPU wrote into it.
 */
public final class CommandEncoder {
    /**
     * Clears nothing; blaze3d applies clearColor and clearDepth.
     */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor,
            GpuTextureView depthTexture, OptionalDouble clearDepth) {
        return new RenderPass();
    }

    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        return ((GlBuffer) buffer).map(read, write);
    }
}
