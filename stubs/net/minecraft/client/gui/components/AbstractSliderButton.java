package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Stand-in (stubs/) for Minecraft's slider: a click or drag sets the value (0 to 1) from the pointer,
 * calls applyValue when it changed, then updateMessage. value and f_93577_ hold the same value, and the
 * SRG hooks m_5697_ and m_5695_ are called beside their official twins.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_HALF_WIDTH = 4;

    protected double value;
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
        this.f_93577_ = value;
    }

    @Override
    public void onClick(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    @Override
    public void onDrag(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        double oldValue = value;
        value = Mth.clamp((mouseX - (getX() + HANDLE_HALF_WIDTH)) / (getWidth() - 2 * HANDLE_HALF_WIDTH), 0.0, 1.0);
        f_93577_ = value;
        if (oldValue != value) {
            applyValue();
            m_5697_();
        }
        updateMessage();
        m_5695_();
    }

    protected void updateMessage() {
    }

    protected void applyValue() {
    }

    protected void m_5695_() {
    }

    protected void m_5697_() {
    }
}
