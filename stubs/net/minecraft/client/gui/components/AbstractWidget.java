package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Minecraft's widget: bounds, a message, and the mouse calls a screen hands on.
 * Official and SRG names stand side by side: a widget takes input only while both active and
 * f_93623_ are set, and a release reaches both onRelease and m_7691_.
 */
public abstract class AbstractWidget {
    public boolean active = true;
    public boolean f_93623_ = true;
    public boolean visible = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void m_93666_(Component message) {
        setMessage(message);
    }

    public boolean acceptsInput(double mouseX, double mouseY) {
        return visible && active && f_93623_
                && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(MouseButtonEvent event) {
    }

    public void onDrag(MouseButtonEvent event) {
    }

    public void onRelease(MouseButtonEvent event) {
        m_7691_(event.x(), event.y());
    }

    public void m_7691_(double mouseX, double mouseY) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2,
                active && f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
