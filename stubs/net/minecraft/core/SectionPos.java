/*
 * Converts block coordinates to section coordinates and packs them into one long.
 */
package net.minecraft.core;

/**
 * Stand-in (stubs/) for Minecraft's section position: a 16-block cube of the level.
 */
public record SectionPos(int x, int y, int z) {
    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.x()), blockToSectionCoord(pos.y()), blockToSectionCoord(pos.z()));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
