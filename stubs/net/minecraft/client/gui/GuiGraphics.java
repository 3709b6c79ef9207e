package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for the 1.20.1 GuiGraphics of the older Forge classes, SRG names: draws as its
 * official twin, GuiGraphicsExtractor, does.
 */
public class GuiGraphics extends GuiGraphicsExtractor {
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        centeredText(font, text, x, y, color);
    }
}
