package net.minecraft.client.multiplayer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

/**
 * Stand-in (stubs/) for the client's chunk cache: the level it serves, and the light-update call that
 * the mod's ClientChunkCacheMixin hooks. The stand-in keeps light in the level itself, so the call has
 * nothing more to store.
 */
public class ClientChunkCache {
    final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public void onLightUpdate(LightLayer type, SectionPos pos) {
    }
}
