/*
 * Shows a grass rendering settings screen, one of three categories at a time: tab buttons across
 * the top, a two-column grid of sliders and toggles, and a Done button. Each control writes
 * straight into GrassConfig fields or setters and sets a pending flag. commitPendingChanges saves
 * the config and flushes the GrassRenderPass cache only while that flag is set. Toggles commit on
 * click, sliders on mouse release, and switching tabs or closing commits before changing screens.
 * Each tab switch builds a new instance for the chosen category, which starts with the flag
 * cleared.
 */
package com.obtalix.shortgrass.fabric;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.config.GrassConfig;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class GrassierGrassConfigScreen extends Screen {
    private static final Component TITLE = Component.literal("Grassier Grass");
    private static final int BUTTON_WIDTH = 260;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_GAP = 24;
    private static final int COLUMN_GAP = 8;

    private final Screen parent;
    private final Category category;
    /**
     * Set by any change that alters a setting and cleared by commitPendingChanges. Slider drags
     * can change values many times, but the config is saved and the cache flushed once, when the
     * mouse is released.
     */
    private boolean pendingApply;

    public GrassierGrassConfigScreen(Screen parent) {
        // The public entry point always opens on the blade category, whichever tab was used last.
        this(parent, Category.GRASS_BLADES);
    }

    private GrassierGrassConfigScreen(Screen parent, Category category) {
        super(TITLE);
        this.parent = parent;
        this.category = category;
    }

    @Override
    protected void init() {
        int tabGap = 4;
        // Fits all tabs in the width minus a 10-pixel margin on each side, capped at 120 each.
        // With a width of 400 and three tabs: (400 - 20 - 8) / 3 = 124, capped to 120, so
        // tabsWidth is 368 and the row starts at x 16. At a width of 300 each tab becomes 90.
        int tabWidth = Math.min(120, (width - 20 - tabGap * (Category.values().length - 1)) / Category.values().length);
        int tabsWidth = tabWidth * Category.values().length + tabGap * (Category.values().length - 1);
        int tabX = (width - tabsWidth) / 2;
        for (Category value : Category.values()) {
            Button tab = Button.builder(value.label, button -> {
                        if (value != category) {
                            commitPendingChanges();
                            // The same parent is passed on, so Done on any tab returns to the
                            // screen that opened the first one.
                            minecraft.setScreenAndShow(new GrassierGrassConfigScreen(parent, value));
                        }
                    })
                    .bounds(tabX, 36, tabWidth, BUTTON_HEIGHT)
                    .build();
            tab.active = value != category;
            addRenderableWidget(tab);
            tabX += tabWidth + tabGap;
        }

        // Two equal columns capped at BUTTON_WIDTH, with the grid centred. At a width of 600 this
        // gives 260-wide options, leftX 36 and rightX 304. At 400 each option is 186 wide, leftX
        // is 10 and rightX is 204.
        int optionWidth = Math.min(BUTTON_WIDTH, (width - COLUMN_GAP - 20) / 2);
        int gridWidth = optionWidth * 2 + COLUMN_GAP;
        int leftX = (width - gridWidth) / 2;
        int rightX = leftX + optionWidth + COLUMN_GAP;
        int startY = 68;
        // Each category fills the same grid from index 0, so only one set of options exists per
        // screen instance.
        switch (category) {
            case GRASS_BLADES -> addGrassBladeOptions(leftX, rightX, startY, optionWidth);
            case WORLD_EFFECTS -> addWorldEffectOptions(leftX, rightX, startY, optionWidth);
            case COLOR_LIGHTING -> addColorLightingOptions(leftX, rightX, startY, optionWidth);
        }

        int doneWidth = Math.min(BUTTON_WIDTH, width - 20);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds((width - doneWidth) / 2, height - 32, doneWidth, BUTTON_HEIGHT)
                .build());
    }

    /**
     * Each option's index picks its cell through gridX and gridY. Most sliders work in hundredths,
     * so the getter multiplies the float by 100 and rounds, and the setter divides by 100.
     */
    private void addGrassBladeOptions(int leftX, int rightX, int startY, int width) {
        addRenderableWidget(new IntSlider(
                gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT, "Blades per block",
                1, 64, 1,
                () -> GrassConfig.bladesPerBlock,
                value -> GrassConfig.bladesPerBlock = value,
                value -> Integer.toString(value)));
        // A sparsity of 0.35 reads as 35, moves in steps of 5 over 0 to 100, and displays as
        // "0.35".
        addRenderableWidget(new IntSlider(
                gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT, "Grass sparsity",
                0, 100, 5,
                () -> Math.round(GrassConfig.grassSparsity() * 100.0F),
                value -> GrassConfig.setGrassSparsity(value / 100.0F),
                value -> String.format("%.2f", value / 100.0F)));
        addRenderableWidget(new IntSlider(
                gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT, "Blade height",
                10, 130, 5,
                () -> Math.round(GrassConfig.bladeHeight * 100.0F),
                value -> GrassConfig.bladeHeight = value / 100.0F,
                value -> String.format("%.2f", value / 100.0F)));
        addRenderableWidget(new IntSlider(
                gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT, "Height variation",
                0, 200, 5,
                () -> Math.round(GrassConfig.heightVariation * 100.0F),
                value -> GrassConfig.heightVariation = value / 100.0F,
                value -> String.format("%.2fx", value / 100.0F)));
        addRenderableWidget(new IntSlider(
                gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT, "Blade width",
                25, 200, 5,
                () -> Math.round(GrassConfig.bladeWidth * 100.0F),
                value -> GrassConfig.bladeWidth = value / 100.0F,
                value -> String.format("%.2fx", value / 100.0F)));
        // Sixteen to 160 in steps of 8 gives 18 slider positions. The stored value is also passed
        // through clampRenderRadius.
        addRenderableWidget(new IntSlider(
                gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT, "Render radius",
                16, 160, 8,
                () -> GrassConfig.renderRadius,
                value -> GrassConfig.renderRadius = GrassConfig.clampRenderRadius(value),
                value -> value + " blocks"));
        addRenderableWidget(new IntSlider(
                gridX(6, leftX, rightX), gridY(6, startY), width, BUTTON_HEIGHT, "Dynamic wind speed limit",
                0, 100, 5,
                () -> Math.round(GrassConfig.dynamicWindSpeedLimit() * 100.0F),
                value -> GrassConfig.setDynamicWindSpeedLimit(value / 100.0F),
                value -> String.format("%.2fx", value / 100.0F)));
        // Toggles have no release event, so each one flips its setting, rewrites its own label
        // from the new value, then marks and commits at once. The style alternates between its two
        // values.
        addRenderableWidget(Button.builder(styleLabel(), button -> {
                    GrassConfig.grassStyle = GrassConfig.grassStyle == GrassConfig.GrassStyle.TAPERED
                            ? GrassConfig.GrassStyle.SEGMENTED
                            : GrassConfig.GrassStyle.TAPERED;
                    button.setMessage(styleLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(7, leftX, rightX), gridY(7, startY), width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(grassPlantsAsBladesLabel(), button -> {
                    GrassConfig.grassPlantsAsBlades = !GrassConfig.grassPlantsAsBlades;
                    button.setMessage(grassPlantsAsBladesLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(8, leftX, rightX), gridY(8, startY), width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(lodLabel(), button -> {
                    GrassConfig.renderLod = !GrassConfig.renderLod;
                    button.setMessage(lodLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(9, leftX, rightX), gridY(9, startY), width, BUTTON_HEIGHT)
                .build());
    }

    private void addWorldEffectOptions(int leftX, int rightX, int startY, int width) {
        addRenderableWidget(Button.builder(denseFlowersLabel(), button -> {
                    GrassConfig.denseFlowers = !GrassConfig.denseFlowers;
                    button.setMessage(denseFlowersLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(bladeParticlesLabel(), button -> {
                    GrassConfig.bladeParticles = !GrassConfig.bladeParticles;
                    button.setMessage(bladeParticlesLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(grassThroughSnowLabel(), button -> {
                    GrassConfig.grassThroughSnow = !GrassConfig.grassThroughSnow;
                    button.setMessage(grassThroughSnowLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT)
                .build());
    }

    private void addColorLightingOptions(int leftX, int rightX, int startY, int width) {
        addRenderableWidget(new IntSlider(
                gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT, "Grass brightness",
                25, 200, 5,
                () -> Math.round(GrassConfig.grassBrightness * 100.0F),
                value -> GrassConfig.grassBrightness = value / 100.0F,
                value -> String.format("%.2fx", value / 100.0F)));
        // Hue jitter is kept in whole degrees, so this slider uses step 1 with no scaling.
        addRenderableWidget(new IntSlider(
                gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT, "Blade hue jitter",
                0, 30, 1,
                () -> Math.round(GrassConfig.bladeHueJitterDegrees()),
                value -> GrassConfig.setBladeHueJitterDegrees(value),
                value -> value + " degrees"));
        addRenderableWidget(new IntSlider(
                gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT, "Blade gradient base",
                25, 200, 5,
                () -> Math.round(GrassConfig.bladeGradientBottom * 100.0F),
                value -> GrassConfig.bladeGradientBottom = value / 100.0F,
                value -> String.format("%.2fx", value / 100.0F)));
        addRenderableWidget(new IntSlider(
                gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT, "Blade gradient tip",
                25, 200, 5,
                () -> Math.round(GrassConfig.bladeGradientTop * 100.0F),
                value -> GrassConfig.bladeGradientTop = value / 100.0F,
                value -> String.format("%.2fx", value / 100.0F)));
        // The range of 0.10 to 4.00 in steps of 0.05 gives 78 slider positions.
        addRenderableWidget(new IntSlider(
                gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT, "Blade gradient curve",
                10, 400, 5,
                () -> Math.round(GrassConfig.bladeGradientCurve * 100.0F),
                value -> GrassConfig.bladeGradientCurve = value / 100.0F,
                value -> String.format("%.2f", value / 100.0F)));
        addRenderableWidget(Button.builder(shaderPackShadowsLabel(), button -> {
                    GrassConfig.shaderPackShadows = !GrassConfig.shaderPackShadows;
                    button.setMessage(shaderPackShadowsLabel());
                    markPendingApply();
                    commitPendingChanges();
                })
                .bounds(gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT)
                .build());
    }

    private static int gridX(int index, int leftX, int rightX) {
        // Even indexes go in the left column and odd ones in the right.
        return (index & 1) == 0 ? leftX : rightX;
    }

    private static int gridY(int index, int startY) {
        // Two options per row, so index 7 lands on row 3 at startY + 72, which is y 140 when
        // starting at 68.
        return startY + (index / 2) * ROW_GAP;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title is drawn at y 20, above the tab row at y 36, after the widgets have been
        // extracted by the superclass.
        graphics.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Committing here means closing through Done or any other route that calls onClose saves
        // changes before the parent returns.
        commitPendingChanges();
        minecraft.setScreenAndShow(parent);
    }

    private void markPendingApply() {
        pendingApply = true;
    }

    private void commitPendingChanges() {
        // Opening and closing the screen without changing anything writes no config and keeps the
        // render cache.
        if (!pendingApply) {
            return;
        }

        // The flag is cleared before saving, so a repeated call right after does nothing even if
        // the save is slow.
        pendingApply = false;
        GrassConfig.save();
        GrassRenderPass.flushCache();
    }

    private static Component styleLabel() {
        return label("Grass style", GrassConfig.grassStyle == GrassConfig.GrassStyle.TAPERED ? "Tapered" : "Segmented");
    }

    private static Component grassPlantsAsBladesLabel() {
        return label("Grass plants as blades", GrassConfig.grassPlantsAsBlades ? "On" : "Off");
    }

    private static Component lodLabel() {
        return label("Distance LOD", GrassConfig.renderLod ? "On" : "Off");
    }

    private static Component bladeParticlesLabel() {
        return label("Blade particles", GrassConfig.bladeParticles ? "On" : "Off");
    }

    private static Component grassThroughSnowLabel() {
        return label("Grass through snow", GrassConfig.grassThroughSnow ? "On" : "Off");
    }

    private static Component denseFlowersLabel() {
        return label("Dense flowers", GrassConfig.denseFlowers ? "On" : "Off");
    }

    private static Component shaderPackShadowsLabel() {
        return label("Shader-pack shadows", GrassConfig.shaderPackShadows ? "On" : "Off");
    }

    private static Component label(String name, String value) {
        // Every button and slider caption has the form "name: value", for example "Distance LOD:
        // On".
        return Component.literal(name + ": " + value);
    }

    /**
     * The tabs appear in declaration order. Each label is a translatable key resolved when drawn.
     */
    private enum Category {
        GRASS_BLADES("grassiergrass.configuration.category.grassBlades"),
        WORLD_EFFECTS("grassiergrass.configuration.category.worldEffects"),
        COLOR_LIGHTING("grassiergrass.configuration.category.colorLighting");

        private final Component label;

        Category(String translationKey) {
            this.label = Component.translatable(translationKey);
        }
    }

    private interface ValueFormatter {
        String format(int value);
    }

    /**
     * Maps the 0-to-1 slider position to a stepped integer between min and max. It reads the
     * setting through getter and writes through setter, so one class serves every numeric option.
     */
    private final class IntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final int step;
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final ValueFormatter formatter;

        private IntSlider(
                int x,
                int y,
                int width,
                int height,
                String label,
                int min,
                int max,
                int step,
                IntSupplier getter,
                IntConsumer setter,
                ValueFormatter formatter) {
            // The starting position comes from the current config value. The label and formatter
            // are still unset while the superclass constructor runs, so the caption is built with
            // updateMessage only after the fields are assigned.
            super(x, y, width, height, Component.empty(), toSliderValue(getter.getAsInt(), min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.formatter = formatter;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(GrassierGrassConfigScreen.label(label, formatter.format(sliderToValue())));
        }

        @Override
        protected void applyValue() {
            // Comparing with the stored value keeps the flag unset while a drag stays within one
            // step, so releasing without a real change saves nothing.
            int oldValue = getter.getAsInt();
            int newValue = sliderToValue();
            if (oldValue != newValue) {
                setter.accept(newValue);
                GrassierGrassConfigScreen.this.markPendingApply();
            }
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            // This commits after every release on the slider, which also covers clicks that jump
            // the handle without dragging.
            GrassierGrassConfigScreen.this.commitPendingChanges();
        }

        private int sliderToValue() {
            // For min 16, max 160 and step 8 there are round(144 / 8) = 18 steps, so a position of
            // 0.5 gives step 9 and the value 16 + 72 = 88.
            int steps = Math.round((float) (max - min) / step);
            int selectedStep = Mth.clamp(Math.round((float) (value * steps)), 0, steps);
            // The final clamp keeps the top step within max when the range is not a multiple of
            // the step. For example, 0 to 10 by 4 rounds to 3 steps, and 12 is cut back to 10.
            return Mth.clamp(min + selectedStep * step, min, max);
        }

        private static double toSliderValue(int value, int min, int max) {
            // An empty or reversed range would divide by zero or go negative, so it pins the
            // handle to the left.
            if (max <= min) {
                return 0.0;
            }
            // Config values outside the slider range, such as 80 blades per block, place the
            // handle at the nearest end.
            return Mth.clamp((double) (value - min) / (max - min), 0.0, 1.0);
        }
    }
}
