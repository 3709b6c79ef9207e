package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Stand-in (stubs/) for the 1.20.1 baked model of the older Forge classes: the vanilla SRG methods, and
 * Forge's extensions, whose defaults hand on to their vanilla twins. getRenderTypes has no default
 * here, as the stand-in keeps no block render layers.
 */
public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    boolean m_7541_();

    boolean m_7539_();

    boolean m_7547_();

    boolean m_7521_();

    TextureAtlasSprite m_6160_();

    ItemTransforms m_7442_();

    ItemOverrides m_7343_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData modelData, RenderType renderType) {
        return m_213637_(state, side, random);
    }

    default TextureAtlasSprite getParticleIcon(ModelData modelData) {
        return m_6160_();
    }

    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData modelData);
}
