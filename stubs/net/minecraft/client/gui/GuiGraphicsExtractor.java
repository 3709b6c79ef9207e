package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Minecraft's GUI render-state extractor: it is no renderer, so it keeps the text
 * that a screen draws, in drawing order, for the host to read.
 */
public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
    }

    public List<String> lines() {
        return lines;
    }
}
