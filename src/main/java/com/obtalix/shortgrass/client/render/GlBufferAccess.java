package com.obtalix.shortgrass.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import org.slf4j.Logger;

/**
 * Reads the GL name of the host's GPU buffers, which the compute shader binds directly: the host's GL
 * buffer class keeps it in a field that is not public, found once by reflection.
 */
final class GlBufferAccess {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String GL_BUFFER_CLASS = "com.mojang.blaze3d.opengl.GlBuffer";
    /**
     * Looked up once when the class loads. When the lookup fails this is null, and handle always
     * returns 0.
     */
    private static final Field HANDLE = findHandle();

    private GlBufferAccess() {
    }

    static boolean isAvailable() {
        return HANDLE != null;
    }

    /** The buffer's GL name, or 0 when it is not a GL buffer. */
    static int handle(GpuBuffer buffer) {
        // A buffer of any other class yields 0, which is never a GL buffer name.
        if (HANDLE == null || !HANDLE.getDeclaringClass().isInstance(buffer)) {
            return 0;
        }
        try {
            return HANDLE.getInt(buffer);
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    private static Field findHandle() {
        try {
            Field handle = Class.forName(GL_BUFFER_CLASS).getDeclaredField("handle");
            handle.setAccessible(true);
            return handle;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("[grassiergrass] GL buffer handles unavailable: {}", e.toString());
            return null;
        }
    }
}
