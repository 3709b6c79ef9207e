package com.obtalix.shortgrass.mixin;

import com.obtalix.shortgrass.client.render.GrassRenderPass;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Starts the Iris-path grass each frame, from the level-drawing method of the level renderer.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * Bound to the renderer's own level field, so grass is drawn for whichever level the renderer
     * holds.
     */
    @Shadow
    private ClientLevel level;

    /**
     * Runs right after the terrain is drawn, so the grass meets the terrain's depth.
     */
    @Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;renderTerrain()V", shift = At.Shift.AFTER))
    private void grassiergrass$renderGrass(Camera camera, float partialTick, CallbackInfo ci) {
        // World-space camera position; the pass receives it with the frame's partialTick
        // unchanged.
        Vec3 position = camera.position();
        GrassRenderPass.render(this.level, position.x, position.y, position.z, partialTick);
    }
}
