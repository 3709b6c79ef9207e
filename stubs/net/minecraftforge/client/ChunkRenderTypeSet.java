package net.minecraftforge.client;

/**
 * Stand-in (stubs/) for Forge's set of chunk render types: the older Forge classes ask only for the
 * empty set.
 */
public final class ChunkRenderTypeSet {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet();

    private ChunkRenderTypeSet() {
    }

    public static ChunkRenderTypeSet none() {
        return NONE;
    }
}
