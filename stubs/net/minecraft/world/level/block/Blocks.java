package net.minecraft.world.level.block;

/**
 * Stand-in (stubs/) for Minecraft's block registry: the blocks that grass grows on and under.
 */
public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block GRASS_BLOCK = new Block();
    public static final Block SHORT_GRASS = new Block();
    public static final Block FERN = new Block();
    public static final Block TALL_GRASS = new Block();
    public static final Block LARGE_FERN = new Block();

    private Blocks() {
    }
}
