/*
 * Runs after each client light update and tells GrassRenderPass to invalidate grass lighting for
 * the updated section of this cache's level.
 */
package com.obtalix.shortgrass.mixin;

import com.obtalix.shortgrass.client.render.GrassRenderPass;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientChunkCache.class)
public abstract class ClientChunkCacheMixin {
    /**
     * Shadowed field of the chunk cache, passed along so invalidation targets the level this cache
     * belongs to.
     */
    @Shadow
    @Final
    ClientLevel level;

    /**
     * Injected at TAIL so it runs after the cache's own light update handling; the light layer is
     * ignored, so both sky and block light changes invalidate.
     */
    @Inject(method = "onLightUpdate", at = @At("TAIL"))
    private void grassiergrass$invalidateGrassLighting(LightLayer type, SectionPos pos, CallbackInfo ci) {
        GrassRenderPass.invalidateLightSection(this.level, pos);
    }
}
