package net.minecraft.world.level.block;

/**
 * Stand-in (stubs/) for Minecraft's block registry: the blocks that grass grows on and under.
 */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block");
    public static final Block SHORT_GRASS = new Block("minecraft:short_grass");
    public static final Block FERN = new Block("minecraft:fern");
    public static final Block TALL_GRASS = new Block("minecraft:tall_grass");
    public static final Block LARGE_FERN = new Block("minecraft:large_fern");

    private Blocks() {
    }
}
