package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL44C;
import org.lwjgl.opengl.GL45C;

/**
 * Stand-in (stubs/) for blaze3d's OpenGL buffer: a real GL buffer object, named by its handle, that
 * the command encoder maps for reading.
 */
public class GlBuffer extends GpuBuffer {
    protected final int handle;
    private boolean closed;

    public GlBuffer(int size, int handle) {
        super(size);
        this.handle = handle;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            GL15C.glDeleteBuffers(handle);
        }
    }

    public GpuBuffer.MappedView map(boolean read, boolean write) {
        // Shader writes become visible to a mapping only behind this barrier.
        GL42C.glMemoryBarrier(GL44C.GL_CLIENT_MAPPED_BUFFER_BARRIER_BIT | GL42C.GL_BUFFER_UPDATE_BARRIER_BIT);
        ByteBuffer data = GL45C.glMapNamedBufferRange(handle, 0, size(),
                (read ? GL30C.GL_MAP_READ_BIT : 0) | (write ? GL30C.GL_MAP_WRITE_BIT : 0));
        return new GpuBuffer.MappedView() {
            @Override
            public ByteBuffer data() {
                return data;
            }

            @Override
            public void close() {
                GL45C.glUnmapNamedBuffer(handle);
            }
        };
    }
}
