package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL45C;

/**
 * Stand-in (stubs/) for blaze3d's GPU device, over real OpenGL on the context the host made current:
 * it creates GL buffers and command encoders.
 */
public final class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        int handle = GL45C.glCreateBuffers();
        GL45C.glNamedBufferData(handle, size, GL15C.GL_DYNAMIC_DRAW);
        return new GlBuffer(size, handle);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        int handle = GL45C.glCreateBuffers();
        GL45C.glNamedBufferData(handle, data, GL15C.GL_STATIC_DRAW);
        return new GlBuffer(data.remaining(), handle);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
