package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;

/**
 * Stand-in (stubs/) for the Minecraft client: the open screen, the GUI-scaled window size, the font,
 * the level renderer and the main render target. setScreenAndShow and its SRG twin m_91152_ open a
 * screen at the window's size.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public Screen screen;
    public int guiWidth = 640;
    public int guiHeight = 360;
    private final RenderTarget mainRenderTarget = new RenderTarget();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public void m_91152_(Screen screen) {
        setScreenAndShow(screen);
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
