package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/**
 * Stand-in (stubs/) for blaze3d's GPU buffer: its size, and a view of its bytes while mapped.
 */
public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;

    private final int size;

    protected GpuBuffer(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }

    public abstract boolean isClosed();

    @Override
    public abstract void close();

    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        void close();
    }
}
