/*
 * Checks GrassConfig persistence against a fresh temporary game dir per test: a full save/load
 * round trip, the clamping setters, and load's fallbacks for a missing file and for unreadable
 * values. The settings are static and outlive each test, so every test first sets the values it
 * later asserts.
 */
package com.obtalix.shortgrass.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrassConfigTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void useEmptyGameDir() {
        // A new empty dir per test means no file from an earlier test can feed load().
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void savedSettingsLoadBack() {
        set(24, 0.7F, 1.3F, 0.75F, 120, GrassConfig.GrassStyle.SEGMENTED, false, 0.35F, 0.9F, 21);
        GrassConfig.renderLod = false;
        GrassConfig.denseFlowers = true;
        GrassConfig.bladeParticles = false;
        GrassConfig.grassThroughSnow = true;
        GrassConfig.grassBrightness = 1.5F;
        GrassConfig.bladeGradientBottom = 0.6F;
        GrassConfig.bladeGradientTop = 1.8F;
        GrassConfig.bladeGradientCurve = 2.5F;
        GrassConfig.shaderPackShadows = false;
        GrassConfig.save();

        set(16, 0.5F, 1.0F, 1.0F, 64, GrassConfig.GrassStyle.TAPERED, true, 0.0F, 0.5F, 8);
        GrassConfig.renderLod = true;
        GrassConfig.denseFlowers = false;
        GrassConfig.bladeParticles = true;
        GrassConfig.grassThroughSnow = false;
        GrassConfig.grassBrightness = 1.0F;
        GrassConfig.bladeGradientBottom = 1.0F;
        GrassConfig.bladeGradientTop = 1.0F;
        GrassConfig.bladeGradientCurve = 1.0F;
        GrassConfig.shaderPackShadows = true;
        GrassConfig.load();

        assertEquals(24, GrassConfig.bladesPerBlock);
        // Floats compare exactly because Float.toString writes the shortest text that
        // Float.valueOf reads back as the same float.
        assertEquals(0.7F, GrassConfig.bladeHeight);
        assertEquals(1.3F, GrassConfig.heightVariation);
        assertEquals(0.75F, GrassConfig.bladeWidth);
        assertEquals(120, GrassConfig.renderRadius);
        assertEquals(GrassConfig.GrassStyle.SEGMENTED, GrassConfig.grassStyle);
        assertEquals(false, GrassConfig.grassPlantsAsBlades);
        assertEquals(0.35F, GrassConfig.grassSparsity());
        assertEquals(0.9F, GrassConfig.dynamicWindSpeedLimit());
        // The int 21 goes out as the text 21 and comes back as 21.0F.
        assertEquals(21.0F, GrassConfig.bladeHueJitterDegrees());
        assertEquals(false, GrassConfig.renderLod);
        assertEquals(true, GrassConfig.denseFlowers);
        assertEquals(false, GrassConfig.bladeParticles);
        assertEquals(true, GrassConfig.grassThroughSnow);
        assertEquals(1.5F, GrassConfig.grassBrightness);
        assertEquals(0.6F, GrassConfig.bladeGradientBottom);
        assertEquals(1.8F, GrassConfig.bladeGradientTop);
        assertEquals(2.5F, GrassConfig.bladeGradientCurve);
        assertEquals(false, GrassConfig.shaderPackShadows);
    }

    @Test
    void settersClampToTheirRanges() {
        GrassConfig.setGrassSparsity(1.4F);
        assertEquals(1.0F, GrassConfig.grassSparsity());
        GrassConfig.setGrassSparsity(-0.2F);
        assertEquals(0.0F, GrassConfig.grassSparsity());
        GrassConfig.setDynamicWindSpeedLimit(3.0F);
        assertEquals(1.0F, GrassConfig.dynamicWindSpeedLimit());
        GrassConfig.setBladeHueJitterDegrees(45);
        assertEquals(30.0F, GrassConfig.bladeHueJitterDegrees());
        GrassConfig.setBladeHueJitterDegrees(-5);
        assertEquals(0.0F, GrassConfig.bladeHueJitterDegrees());
        // clampRenderRadius only returns the bounded value; it does not change
        // GrassConfig.renderRadius.
        assertEquals(16, GrassConfig.clampRenderRadius(4));
        assertEquals(160, GrassConfig.clampRenderRadius(400));
    }

    @Test
    void missingFileOrUnreadableValuesKeepDefaults() throws Exception {
        set(16, 0.5F, 1.0F, 1.0F, 64, GrassConfig.GrassStyle.TAPERED, true, 0.0F, 0.5F, 8);
        // No file exists yet, so load() returns early and 16 stays.
        GrassConfig.load();
        assertEquals(16, GrassConfig.bladesPerBlock);

        Path file = FabricLoader.getInstance().getConfigDir().resolve("grassiergrass.properties");
        Files.createDirectories(file.getParent());
        // Each line hits one path: many is not an int, WAVY is not a style, yes is not a strict
        // boolean, an empty sparsity fails Float.valueOf, 0.8 loads, and 500 is clamped to 160.
        Files.writeString(file, "bladesPerBlock=many\ngrassStyle=WAVY\ngrassPlantsAsBlades=yes\ngrassSparsity=\n"
                + "bladeHeight=0.8\nrenderRadius=500\n");
        GrassConfig.load();
        assertEquals(16, GrassConfig.bladesPerBlock);
        assertEquals(GrassConfig.GrassStyle.TAPERED, GrassConfig.grassStyle);
        assertEquals(true, GrassConfig.grassPlantsAsBlades);
        assertEquals(0.0F, GrassConfig.grassSparsity());
        assertEquals(0.8F, GrassConfig.bladeHeight);
        assertEquals(160, GrassConfig.renderRadius);
    }

    /**
     * Sparsity, wind limit and hue jitter go through their setters because those fields are
     * private, so these arguments are clamped too.
     */
    private static void set(int blades, float height, float variation, float width, int radius, GrassConfig.GrassStyle style,
            boolean plantsAsBlades, float sparsity, float windLimit, int hueJitter) {
        GrassConfig.bladesPerBlock = blades;
        GrassConfig.bladeHeight = height;
        GrassConfig.heightVariation = variation;
        GrassConfig.bladeWidth = width;
        GrassConfig.renderRadius = radius;
        GrassConfig.grassStyle = style;
        GrassConfig.grassPlantsAsBlades = plantsAsBlades;
        GrassConfig.setGrassSparsity(sparsity);
        GrassConfig.setDynamicWindSpeedLimit(windLimit);
        GrassConfig.setBladeHueJitterDegrees(hueJitter);
    }
}
