package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

/**
 * The grass plants whose vanilla models can be hidden while they are drawn as blades instead, and the
 * unwrapped models of the last model bake.
 */
public final class HiddenGrass {
    private static final String MINECRAFT = "minecraft";
    /**
     * Only these four names count, and only in the "minecraft" namespace, so same-named plants of
     * other namespaces stay visible.
     */
    private static final Set<String> GRASS_PLANTS = Set.of("grass", "tall_grass", "fern", "large_fern");
    /**
     * Keyed by model id, so remembering an id again replaces its earlier model.
     */
    private static final Map<ModelResourceLocation, BakedModel> ORIGINAL_MODELS = new HashMap<>();

    private HiddenGrass() {
    }

    /** True for the block models of the grass plants; their item models stay visible. */
    public static boolean canBeHidden(ModelResourceLocation id) {
        // An id whose m_119448_() is "inventory" never counts, whatever its name.
        return !"inventory".equals(id.m_119448_()) && isGrassPlant(id);
    }

    public static void rememberOriginalModel(ModelResourceLocation id, BakedModel model) {
        ORIGINAL_MODELS.put(id, model);
    }

    public static void clearOriginalModels() {
        ORIGINAL_MODELS.clear();
    }

    public static boolean shouldHide(ResourceLocation blockId) {
        // When grassPlantsAsBlades is off, nothing is hidden.
        return GrassConfig.grassPlantsAsBlades && isGrassPlant(blockId);
    }

    private static boolean isGrassPlant(ResourceLocation id) {
        return MINECRAFT.equals(id.m_135827_()) && GRASS_PLANTS.contains(id.m_135815_());
    }
}
