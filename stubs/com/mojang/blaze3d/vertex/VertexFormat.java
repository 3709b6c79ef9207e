package com.mojang.blaze3d.vertex;

/**
 * Stand-in (stubs/) for blaze3d's vertex format: the draw mode and index type names.
 */
public final class VertexFormat {
    private VertexFormat() {
    }

    public enum Mode {
        QUADS
    }

    public enum IndexType {
        INT
    }
}
