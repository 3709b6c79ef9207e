package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in (stubs/) for the client's level: a small block and light store that the host fills, its
 * height range, its game time and its grass colour (one plains biome). Unset blocks are air; unset light is
 * full sky light and no block light.
 */
public class ClientLevel {
    private final int minY;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, Integer> skyLight = new HashMap<>();
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    private long gameTime;
    private final int grassColor = 0x91BD59;

    public ClientLevel(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return minY + height - 1;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /**
     * Unset positions give 15 sky and 0 block light here; Minecraft reads its light engine
     * instead.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight.getOrDefault(pos, 15) : blockLight.getOrDefault(pos, 0);
    }

    public void setBrightness(LightLayer layer, BlockPos pos, int level) {
        (layer == LightLayer.SKY ? skyLight : blockLight).put(pos, level);
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getGrassColor() {
        return grassColor;
    }
}
