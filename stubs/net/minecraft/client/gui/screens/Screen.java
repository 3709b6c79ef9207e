package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in (stubs/) for Minecraft's screen: its widgets, its size and the mouse input the host hands
 * it. Official and SRG names stand side by side: the start runs both init() and m_7856_(), and each
 * SRG field holds what its official twin holds.
 */
public abstract class Screen {
    protected final Component title;
    protected final Component f_96539_;
    public int width;
    public int height;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft minecraft;
    protected Minecraft f_96541_;
    protected Font font;
    protected Font f_96547_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
        this.f_96539_ = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = this.f_96541_ = minecraft;
        this.font = this.f_96547_ = minecraft.font;
        this.width = this.f_96543_ = width;
        this.height = this.f_96544_ = height;
        children.clear();
        init();
        m_7856_();
    }

    protected void init() {
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        return addRenderableWidget(widget);
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            if (widget.visible) {
                widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public void onClose() {
        m_7379_();
    }

    public void m_7379_() {
        minecraft.setScreenAndShow(null);
    }

    /**
     * Any mouse button picks the widget that then gets the drag and the release here, while
     * Minecraft starts a drag only for the left button.
     */
    public void mouseClicked(MouseButtonEvent event) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.acceptsInput(event.x(), event.y())) {
                dragging = widget;
                widget.onClick(event);
                return;
            }
        }
    }

    public void mouseDragged(MouseButtonEvent event) {
        if (dragging != null) {
            dragging.onDrag(event);
        }
    }

    public void mouseReleased(MouseButtonEvent event) {
        if (dragging != null) {
            AbstractWidget released = dragging;
            dragging = null;
            released.onRelease(event);
        }
    }
}
