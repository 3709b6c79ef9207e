package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

/**
 * The per-frame values the compute shader reads: wind, noise scroll and phases from the game time, the
 * blade look from GrassConfig, and the trail field laid around the camera.
 */
final class GrassShaderUniforms {
    /** Direction the prevailing wind blows toward, in radians from +X toward +Z. */
    private static final double WIND_ANGLE = 0.6;
    /**
     * Wind speed with no gust; windSpeed() runs from here up to this plus dynamicWindSpeedLimit.
     */
    private static final float BASE_WIND_SPEED = 0.45F;
    /** Radians a second of the slow swell that gusts follow. */
    private static final double GUST_RATE = 0.35;
    private static final float NOISE_SCALE = 4.0F;
    /** Noise tiles a second that the wind field drifts downwind. */
    private static final double NOISE_SCROLL_SPEED = 0.06;
    private static final double FLUTTER_RATE = 6.0;
    private static final double PLANT_WAVE_RATE = 2.0;
    private static final float TRAIL_FIELD_BLOCKS = 64.0F;
    private static final float TRAIL_STRENGTH = 1.0F;

    private static double seconds;
    private static float trailOriginX;
    private static float trailOriginZ;

    private GrassShaderUniforms() {
    }

    static void update(long gameTime, float partialTick, double camX, double camZ) {
        // Game ticks run 20 a second and partialTick fills in between: tick 40 at 0.5 gives 2.025
        // s.
        seconds = (gameTime + partialTick) / 20.0;
        // The origin is the low corner of the trail field, which keeps the camera at its centre:
        // camX 100 gives 68.
        trailOriginX = (float) (camX - TRAIL_FIELD_BLOCKS / 2.0F);
        trailOriginZ = (float) (camZ - TRAIL_FIELD_BLOCKS / 2.0F);
    }

    static float windX() {
        return (float) Math.cos(WIND_ANGLE);
    }

    static float windZ() {
        return (float) Math.sin(WIND_ANGLE);
    }

    /** The base speed, raised by gusts that swell and fade; the rise is at most dynamicWindSpeedLimit. */
    static float windSpeed() {
        // The cosine product stays in [-1, 1], so gust is in [0, 1] and is 0 at time 0. The second
        // factor, at 0.37 of the rate, varies how high each swell climbs.
        double gust = 0.5 - 0.5 * Math.cos(seconds * GUST_RATE) * Math.cos(seconds * GUST_RATE * 0.37);
        return BASE_WIND_SPEED + (float) gust * GrassConfig.dynamicWindSpeedLimit();
    }

    static float windNoiseScrollX() {
        // Scrolls along the wind direction at 0.06 tiles a second, so 100 s gives 6 tiles.
        return (float) (seconds * NOISE_SCROLL_SPEED) * windX();
    }

    static float windNoiseScrollZ() {
        return (float) (seconds * NOISE_SCROLL_SPEED) * windZ();
    }

    static float windFlutterPhase() {
        return (float) (seconds * FLUTTER_RATE);
    }

    static float plantWavePhase() {
        return (float) (seconds * PLANT_WAVE_RATE);
    }

    static float noiseScale() {
        return NOISE_SCALE;
    }

    static float segmentedStyle() {
        return GrassConfig.grassStyle == GrassConfig.GrassStyle.SEGMENTED ? 1.0F : 0.0F;
    }

    static float visualBladeHeight() {
        return GrassConfig.bladeHeight;
    }

    static float bladeWidth() {
        return GrassConfig.bladeWidth;
    }

    static float brightness() {
        return GrassConfig.grassBrightness;
    }

    static float bladeGradientBottom() {
        return GrassConfig.bladeGradientBottom;
    }

    static float bladeGradientTop() {
        return GrassConfig.bladeGradientTop;
    }

    static float bladeGradientCurve() {
        return GrassConfig.bladeGradientCurve;
    }

    static float heightVariation() {
        return GrassConfig.heightVariation;
    }

    static float trailOriginX() {
        return trailOriginX;
    }

    static float trailOriginZ() {
        return trailOriginZ;
    }

    static float trailInverseWorldSize() {
        // Given as a reciprocal so the shader can multiply: 1/64 = 0.015625.
        return 1.0F / TRAIL_FIELD_BLOCKS;
    }

    static float trailStrength() {
        return TRAIL_STRENGTH;
    }

    static float trailNoiseOriginX() {
        return noiseTileOffset(trailOriginX);
    }

    static float trailNoiseOriginZ() {
        return noiseTileOffset(trailOriginZ);
    }

    /** A world coordinate modulo the noise tile, in [0, NOISE_WORLD_TILE_BLOCKS). */
    private static float noiseTileOffset(float coordinate) {
        float tile = GrassGeometry.NOISE_WORLD_TILE_BLOCKS;
        // Floor keeps negative coordinates in range, where % would not: for a tile of 32, -3 gives
        // 29.
        return coordinate - tile * (float) Math.floor(coordinate / tile);
    }
}
