package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in (stubs/) for blaze3d's render system: the GPU device over the host's GL context, and the
 * shared index buffer that draws quads from sequential vertices.
 */
public final class RenderSystem {
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static GpuDevice device;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        if (device == null) {
            device = new GpuDevice();
        }
        return device;
    }

    /**
     * Ignores mode and returns the quad indices; blaze3d keeps a buffer per mode.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return QUAD_INDICES;
    }

    /**
     * Indices 0 1 2 2 3 0 for each quad of four vertices, grown to the largest count asked for.
     */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;
        private int indexCount;

        public GpuBuffer getBuffer(int requiredIndices) {
            if (buffer == null || requiredIndices > indexCount) {
                int quads = Math.max((requiredIndices + 5) / 6, indexCount / 3);
                ByteBuffer indices = ByteBuffer.allocateDirect(quads * 6 * Integer.BYTES).order(ByteOrder.nativeOrder());
                for (int quad = 0; quad < quads; quad++) {
                    int first = quad * 4;
                    indices.putInt(first).putInt(first + 1).putInt(first + 2).putInt(first + 2).putInt(first + 3).putInt(first);
                }
                indices.flip();
                if (buffer != null) {
                    buffer.close();
                }
                buffer = getDevice().createBuffer(() -> "quad indices", GpuBuffer.USAGE_INDEX, indices);
                indexCount = quads * 6;
            }
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
