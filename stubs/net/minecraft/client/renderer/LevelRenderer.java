package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in (stubs/) for the client's level renderer. It is no renderer: renderLevel draws no terrain
 * and allChanged keeps no chunk geometry to rebuild; they are the calls that the mod hooks and makes.
 */
public class LevelRenderer {
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public void renderLevel(Camera camera, float partialTick) {
        renderTerrain();
    }

    private void renderTerrain() {
    }

    public void allChanged() {
    }
}
