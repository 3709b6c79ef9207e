package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

/**
 * The baked blade shape: these constants mirror those of the compute shader in GrassComputeAnimator
 * (NOISE_TILE, TALL_PLANT_LENGTH_MULTIPLIER, BAKED_*), which rebuilds each blade's spine from them.
 */
final class GrassGeometry {
    /** World size of the noise tile that a blade's noise coord is taken over. */
    static final int NOISE_WORLD_TILE_BLOCKS = 32;
    /** Tall grass and large ferns (height class 2) grow blades this many times the field height. */
    static final float TALL_PLANT_HEIGHT_MULTIPLIER = 3.0F;

    /**
     * These must stay equal to the shader's BAKED_* values, or baked widths and animated spines
     * disagree.
     */
    private static final float BAKED_BASE_WIDTH = 0.040F;
    private static final float BAKED_MIDDLE_WIDTH = 0.050F;
    private static final float BAKED_TIP_WIDTH = 0.013F;
    /**
     * The blade is widest at two thirds of its height.
     */
    private static final float BAKED_SPLIT_FRACTION = 2.0F / 3.0F;
    private static final float BAKED_SEGMENTED_WIDTH = 0.050F;
    private static final float TAPERED_WIDTH_SCALE = 0.8947368F;

    private GrassGeometry() {
    }

    /**
     * The half-width baked at height fraction h, for the current style and blade width: the shader's
     * bladeWidth(h, BAKED_TIP_WIDTH, 1.0).
     */
    static float bladeWidthAt(float h) {
        // A segmented blade has one width at every height.
        if (GrassConfig.grassStyle == GrassConfig.GrassStyle.SEGMENTED) {
            return BAKED_SEGMENTED_WIDTH * GrassConfig.bladeWidth;
        }
        // With bladeWidth 1, the half-width is about 0.0358 at the base, 0.0447 at two thirds and
        // 0.0116 at the tip.
        float taperedWidth = GrassConfig.bladeWidth * TAPERED_WIDTH_SCALE;
        if (h <= BAKED_SPLIT_FRACTION) {
            return lerp(BAKED_BASE_WIDTH, BAKED_MIDDLE_WIDTH, h / BAKED_SPLIT_FRACTION) * taperedWidth;
        }
        return lerp(BAKED_MIDDLE_WIDTH, BAKED_TIP_WIDTH, (h - BAKED_SPLIT_FRACTION) / (1.0F - BAKED_SPLIT_FRACTION)) * taperedWidth;
    }

    private static float lerp(float from, float to, float amount) {
        return from + (to - from) * amount;
    }
}
