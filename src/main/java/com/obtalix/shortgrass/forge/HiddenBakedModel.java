/*
 * Wraps baked models while the model-baking result is modified, so that chosen block models can be
 * made to render nothing. onModifyBakingResult first clears the originals stored in HiddenGrass.
 * It then replaces each eligible ModelResourceLocation entry with a wrapper that keeps the
 * original model and that location's namespace and path. At render time, the quad and render-type
 * queries return empty results when HiddenModelScope does not expose hidden models and
 * HiddenGrass.shouldHide is true for that id. Otherwise, and for every other query, the wrapped
 * model answers.
 */
package com.obtalix.shortgrass.forge;

import com.obtalix.shortgrass.client.render.HiddenGrass;
import com.obtalix.shortgrass.client.render.HiddenModelScope;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;

public final class HiddenBakedModel implements BakedModel {
    /**
     * Holds only the namespace and path of the model location, with no variant; this is the key
     * passed to shouldHide.
     */
    private final ResourceLocation blockId;
    private final BakedModel wrapped;

    public HiddenBakedModel(ResourceLocation blockId, BakedModel wrapped) {
        this.blockId = blockId;
        this.wrapped = wrapped;
    }

    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Drops the originals from an earlier bake before this pass records new ones.
        HiddenGrass.clearOriginalModels();
        event.getModels().replaceAll((location, model) -> {
            // Entries keyed by a plain ResourceLocation stay unchanged; only ModelResourceLocation
            // keys can be wrapped.
            if (!(location instanceof ModelResourceLocation id)) {
                return model;
            }
            // Skipping an existing HiddenBakedModel keeps a wrapper from being wrapped a second
            // time.
            if (!HiddenGrass.canBeHidden(id) || model instanceof HiddenBakedModel) {
                return model;
            }

            HiddenGrass.rememberOriginalModel(id, model);
            // A key with namespace "a", path "b" and any variant gets blockId "a:b", so all
            // variants of one block share one hide decision.
            return new HiddenBakedModel(new ResourceLocation(id.m_135827_(), id.m_135815_()), model);
        });
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // Hiding needs both checks, so an active exposure scope always shows the real quads.
        if (!HiddenModelScope.shouldExposeHiddenModels() && HiddenGrass.shouldHide(blockId)) {
            return List.of();
        }
        return wrapped.m_213637_(state, side, random);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData modelData, RenderType renderType) {
        if (!HiddenModelScope.shouldExposeHiddenModels() && HiddenGrass.shouldHide(blockId)) {
            return List.of();
        }
        return wrapped.getQuads(state, side, random, modelData, renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData modelData) {
        if (!HiddenModelScope.shouldExposeHiddenModels() && HiddenGrass.shouldHide(blockId)) {
            // With no render types returned, the block is placed in no chunk render layer.
            return ChunkRenderTypeSet.none();
        }
        return wrapped.getRenderTypes(state, random, modelData);
    }

    @Override
    public boolean m_7541_() {
        // This and the overrides below delegate unchanged, so hiding affects only quads and render
        // types.
        return wrapped.m_7541_();
    }

    @Override
    public boolean m_7539_() {
        return wrapped.m_7539_();
    }

    @Override
    public boolean m_7547_() {
        return wrapped.m_7547_();
    }

    @Override
    public boolean m_7521_() {
        return wrapped.m_7521_();
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return wrapped.m_6160_();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData modelData) {
        // The particle sprite still comes from the wrapped model even while the block is hidden.
        return wrapped.getParticleIcon(modelData);
    }

    @Override
    public ItemTransforms m_7442_() {
        return wrapped.m_7442_();
    }

    @Override
    public ItemOverrides m_7343_() {
        return wrapped.m_7343_();
    }
}
