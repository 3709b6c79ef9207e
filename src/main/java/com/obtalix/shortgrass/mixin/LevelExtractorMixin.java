/*
 * After the level extractor marks a section dirty, forwards the same section coordinates to
 * GrassRenderPass so that section's grass render data is invalidated.
 */
package com.obtalix.shortgrass.mixin;

import com.obtalix.shortgrass.client.render.GrassRenderPass;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {
    @Shadow
    private ClientLevel level;

    /**
     * The playerChanged flag is ignored, so every dirty marking invalidates, whatever its cause.
     */
    @Inject(method = "setSectionDirty(IIIZ)V", at = @At("TAIL"))
    private void grassiergrass$invalidateGrassRenderSection(int x, int y, int z, boolean playerChanged, CallbackInfo ci) {
        // Skips invalidation while the extractor has no level set.
        if (this.level != null) {
            GrassRenderPass.invalidateRenderSection(this.level, x, y, z);
        }
    }
}
