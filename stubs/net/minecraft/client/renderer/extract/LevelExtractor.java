package net.minecraft.client.renderer.extract;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in (stubs/) for the client's level extractor: the level it reads, and the dirty-section call
 * that the mod's LevelExtractorMixin hooks. The stand-in builds no chunk meshes, so marking a section
 * dirty has nothing more to do.
 */
public class LevelExtractor {
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public void setSectionDirty(int x, int y, int z, boolean playerChanged) {
    }
}
