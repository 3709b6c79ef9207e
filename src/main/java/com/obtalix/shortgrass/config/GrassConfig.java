/*
 * Holds every setting as static state that any caller may read or write, and persists it as a flat
 * key=value properties file in the Fabric config dir. save() writes all nineteen values at once;
 * load() parses the whole file first, then assigns each key, keeping the current value when a key
 * is absent or will not parse. Sparsity, wind limit and hue jitter sit behind clamping setters,
 * and load() passes renderRadius through clampRenderRadius, so those four land in range even from
 * a hand-edited file.
 */
package com.obtalix.shortgrass.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

import org.slf4j.Logger;

/**
 * Every setting of the mod, in static fields that the config screens edit; save() writes them all to
 * grassiergrass.properties in Fabric's config dir and load() reads them back.
 */
public final class GrassConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The tests resolve this same name under the config dir, so renaming it breaks them and leaves
     * existing files unread.
     */
    private static final String FILE_NAME = "grassiergrass.properties";

    /**
     * Each initial value is what load() keeps for a key missing from the file; the tests reset
     * fields to these same numbers (16 blades, radius 64, TAPERED and so on).
     */
    public static int bladesPerBlock = 16;
    public static float bladeHeight = 0.5F;
    public static float heightVariation = 1.0F;
    public static float bladeWidth = 1.0F;
    public static int renderRadius = 64;
    public static GrassStyle grassStyle = GrassStyle.TAPERED;
    public static boolean grassPlantsAsBlades = true;
    public static boolean renderLod = true;
    public static boolean denseFlowers = false;
    public static boolean bladeParticles = true;
    public static boolean grassThroughSnow = false;
    public static float grassBrightness = 1.0F;
    public static float bladeGradientBottom = 1.0F;
    public static float bladeGradientTop = 1.0F;
    public static float bladeGradientCurve = 1.0F;
    public static boolean shaderPackShadows = true;
    /**
     * Unlike the public fields above, these three change only through their setters, which clamp,
     * so their getters stay in range.
     */
    private static float grassSparsity = 0.0F;
    private static float dynamicWindSpeedLimit = 0.5F;
    private static float bladeHueJitterDegrees = 8.0F;

    private GrassConfig() {
    }

    /**
     * Saved by name() and read back with valueOf, so renaming a constant makes files holding the
     * old name fall back to the current style.
     */
    public enum GrassStyle {
        TAPERED,
        SEGMENTED
    }

    /** The share of blades left out, from 0 (none) to 1 (all). */
    public static float grassSparsity() {
        return grassSparsity;
    }

    public static void setGrassSparsity(float sparsity) {
        // Out-of-range input is pinned rather than rejected: 1.4 becomes 1.0 and -0.2 becomes 0.0.
        grassSparsity = Mth.clamp(sparsity, 0.0F, 1.0F);
    }

    /** How far gusts may raise the wind above its base speed, from 0 to 1. */
    public static float dynamicWindSpeedLimit() {
        return dynamicWindSpeedLimit;
    }

    public static void setDynamicWindSpeedLimit(float limit) {
        dynamicWindSpeedLimit = Mth.clamp(limit, 0.0F, 1.0F);
    }

    public static float bladeHueJitterDegrees() {
        return bladeHueJitterDegrees;
    }

    /**
     * Takes whole degrees and stores them widened to float, clamped to 0..30 (45 gives 30.0);
     * save() rounds back to an int, so only whole degrees survive a round trip.
     */
    public static void setBladeHueJitterDegrees(int degrees) {
        bladeHueJitterDegrees = Mth.clamp(degrees, 0, 30);
    }

    /**
     * Returns the bounded radius without storing it; callers assign the result, as load() does. 4
     * gives 16 and 400 gives 160.
     */
    public static int clampRenderRadius(int radius) {
        return Mth.clamp(radius, 16, 160);
    }

    /**
     * Builds the file from the in-memory values each time, so a setting not listed here is not
     * persisted.
     */
    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("bladesPerBlock", Integer.toString(bladesPerBlock));
        properties.setProperty("grassSparsity", Float.toString(grassSparsity));
        properties.setProperty("bladeHeight", Float.toString(bladeHeight));
        properties.setProperty("heightVariation", Float.toString(heightVariation));
        properties.setProperty("bladeWidth", Float.toString(bladeWidth));
        properties.setProperty("renderRadius", Integer.toString(renderRadius));
        properties.setProperty("dynamicWindSpeedLimit", Float.toString(dynamicWindSpeedLimit));
        properties.setProperty("grassStyle", grassStyle.name());
        properties.setProperty("grassPlantsAsBlades", Boolean.toString(grassPlantsAsBlades));
        properties.setProperty("renderLod", Boolean.toString(renderLod));
        properties.setProperty("denseFlowers", Boolean.toString(denseFlowers));
        properties.setProperty("bladeParticles", Boolean.toString(bladeParticles));
        properties.setProperty("grassThroughSnow", Boolean.toString(grassThroughSnow));
        properties.setProperty("grassBrightness", Float.toString(grassBrightness));
        // The key differs from the field name, and the float is rounded, e.g. 21.0F is written as
        // 21.
        properties.setProperty("bladeHueJitter", Integer.toString(Math.round(bladeHueJitterDegrees)));
        properties.setProperty("bladeGradientBottom", Float.toString(bladeGradientBottom));
        properties.setProperty("bladeGradientTop", Float.toString(bladeGradientTop));
        properties.setProperty("bladeGradientCurve", Float.toString(bladeGradientCurve));
        properties.setProperty("shaderPackShadows", Boolean.toString(shaderPackShadows));

        Path file = file();
        try {
            // Creates the config dir if needed so the first save on a fresh install can open the
            // file.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "Grassier Grass settings");
            }
        } catch (IOException e) {
            LOGGER.warn("[grassiergrass] could not save {}", file, e);
        }
    }

    /**
     * Reads the settings back; a missing file, or a value that cannot be read, leaves that setting as it
     * was, which at start is its default.
     */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        Properties properties = new Properties();
        // The whole file is parsed before any field is touched, so a read error returns with all
        // settings unchanged rather than half-loaded.
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            LOGGER.warn("[grassiergrass] could not read {}", file, e);
            return;
        }

        bladesPerBlock = read(properties, "bladesPerBlock", bladesPerBlock, Integer::valueOf);
        // Routed through the setter so a file value outside 0..1 is clamped; an empty value makes
        // Float.valueOf throw and the current sparsity is kept.
        setGrassSparsity(read(properties, "grassSparsity", grassSparsity, Float::valueOf));
        bladeHeight = read(properties, "bladeHeight", bladeHeight, Float::valueOf);
        heightVariation = read(properties, "heightVariation", heightVariation, Float::valueOf);
        bladeWidth = read(properties, "bladeWidth", bladeWidth, Float::valueOf);
        // A radius of 500 in the file loads as 160.
        renderRadius = clampRenderRadius(read(properties, "renderRadius", renderRadius, Integer::valueOf));
        setDynamicWindSpeedLimit(read(properties, "dynamicWindSpeedLimit", dynamicWindSpeedLimit, Float::valueOf));
        // valueOf matches constant names exactly, so WAVY or a lower-case name is rejected and the
        // style stays.
        grassStyle = read(properties, "grassStyle", grassStyle, GrassStyle::valueOf);
        grassPlantsAsBlades = read(properties, "grassPlantsAsBlades", grassPlantsAsBlades, GrassConfig::parseBoolean);
        renderLod = read(properties, "renderLod", renderLod, GrassConfig::parseBoolean);
        denseFlowers = read(properties, "denseFlowers", denseFlowers, GrassConfig::parseBoolean);
        bladeParticles = read(properties, "bladeParticles", bladeParticles, GrassConfig::parseBoolean);
        grassThroughSnow = read(properties, "grassThroughSnow", grassThroughSnow, GrassConfig::parseBoolean);
        grassBrightness = read(properties, "grassBrightness", grassBrightness, Float::valueOf);
        // The fallback is the current degrees rounded to an int, e.g. 8.0F passes 8, because this
        // parser yields an Integer.
        setBladeHueJitterDegrees(read(properties, "bladeHueJitter", Math.round(bladeHueJitterDegrees), Integer::valueOf));
        bladeGradientBottom = read(properties, "bladeGradientBottom", bladeGradientBottom, Float::valueOf);
        bladeGradientTop = read(properties, "bladeGradientTop", bladeGradientTop, Float::valueOf);
        bladeGradientCurve = read(properties, "bladeGradientCurve", bladeGradientCurve, Float::valueOf);
        shaderPackShadows = read(properties, "shaderPackShadows", shaderPackShadows, GrassConfig::parseBoolean);
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * Returns current when the key is absent or the trimmed text fails to parse;
     * NumberFormatException and the IllegalArgumentException of Enum.valueOf and parseBoolean are
     * caught here, while any other exception from parser escapes load(). The warning shows the
     * untrimmed text.
     */
    private static <T> T read(Properties properties, String key, T current, Function<String, T> parser) {
        String value = properties.getProperty(key);
        if (value == null) {
            return current;
        }
        try {
            return parser.apply(value.trim());
        } catch (IllegalArgumentException unreadable) {
            LOGGER.warn("[grassiergrass] ignoring unreadable {}={}", key, value);
            return current;
        }
    }

    /**
     * Accepts only the exact lower-case words; yes or True throw and so keep the current value,
     * where Boolean.parseBoolean would have turned them into false.
     */
    private static boolean parseBoolean(String value) {
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException(value);
        };
    }
}
