package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/**
 * Stand-in (stubs/) for Minecraft's biome colours: the stand-in level has one biome, so every position
 * takes the level's grass colour.
 */
public final class BiomeColors {
    private BiomeColors() {
    }

    /**
     * Ignores pos, unlike Minecraft.
     */
    public static int getAverageGrassColor(ClientLevel level, BlockPos pos) {
        return level.getGrassColor();
    }
}
