package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for blaze3d's render pass. It takes draws and draws nothing: each draw is kept in
 * DRAWS, with the pipeline, buffers and uniforms it was given, for the host to read and clear.
 */
public final class RenderPass implements AutoCloseable {
    public static final List<Draw> DRAWS = new ArrayList<>();

    private final Map<String, float[]> uniforms = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    private GpuBuffer indexBuffer;

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        this.indexBuffer = buffer;
    }

    public void setUniform(String name, float... values) {
        uniforms.put(name, values.clone());
    }

    /**
     * Records instead of drawing, ignoring baseVertex, firstIndex and instanceCount, which
     * blaze3d's draw uses.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        DRAWS.add(new Draw(pipeline, vertexBuffer, indexBuffer, indexCount, Map.copyOf(uniforms)));
    }

    @Override
    public void close() {
    }

    public record Draw(RenderPipeline pipeline, GpuBuffer vertexBuffer, GpuBuffer indexBuffer, int indexCount,
            Map<String, float[]> uniforms) {
    }
}
