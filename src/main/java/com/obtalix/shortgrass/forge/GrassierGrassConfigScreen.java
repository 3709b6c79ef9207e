/*
 * Provides a tabbed settings screen that shows one category at a time; switching tab replaces this
 * screen with a new instance for the chosen category, keeping the same parent. Sliders and toggles
 * write to GrassConfig immediately, but saving and the render cache flush are batched through the
 * pendingApply flag. A change marks the flag, and commitPendingChanges saves and flushes once when
 * a toggle is pressed, a slider mouse event ends, the tab changes or the screen closes. gridX and
 * gridY lay options out two per row.
 */
package com.obtalix.shortgrass.forge;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.config.GrassConfig;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class GrassierGrassConfigScreen extends Screen {
	private static final Component TITLE = Component.m_237113_("Grassier Grass");
	private static final int BUTTON_WIDTH = 260;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_GAP = 24;
	private static final int COLUMN_GAP = 8;

	private final Screen parent;
	private final Category category;
	/**
	 * Set by any value change and cleared by commitPendingChanges, so repeated commits without a
	 * new change do no saving.
	 */
	private boolean pendingApply;

	/**
	 * Opens on the grass blades tab; the private constructor serves tab switches.
	 */
	public GrassierGrassConfigScreen(Screen parent) {
		this(parent, Category.GRASS_BLADES);
	}

	private GrassierGrassConfigScreen(Screen parent, Category category) {
		super(TITLE);
		this.parent = parent;
		this.category = category;
	}

	@Override
	protected void m_7856_() {
		int tabGap = 4;
		// Tab width is capped at 120, otherwise sharing f_96543_ less a 20-pixel margin and the
		// gaps. With f_96543_ = 400 and three categories, (400 - 20 - 8) / 3 = 124, so tabWidth =
		// 120, tabsWidth = 368, and the first tab starts at x = 16.
		int tabWidth = Math.min(120, (f_96543_ - 20 - tabGap * (Category.values().length - 1)) / Category.values().length);
		int tabsWidth = tabWidth * Category.values().length + tabGap * (Category.values().length - 1);
		int tabX = (f_96543_ - tabsWidth) / 2;
		for (Category value : Category.values()) {
			Button tab = Button.m_253074_(value.label, button -> {
				// Clicking the current tab does nothing; otherwise pending changes are saved
				// first, because the new instance starts with pendingApply false.
				if (value != category) {
					commitPendingChanges();
					f_96541_.m_91152_(new GrassierGrassConfigScreen(parent, value));
				}
			}).m_252987_(tabX, 36, tabWidth, 20).m_253136_();
			// The current category's tab gets false here, matching the guard in its handler.
			tab.f_93623_ = value != category;
			m_142416_(tab);
			tabX += tabWidth + tabGap;
		}

		// Two columns of at most BUTTON_WIDTH: at f_96543_ = 400, optionWidth = min(260, 372 / 2)
		// = 186, gridWidth = 380, leftX = 10 and rightX = 204.
		int optionWidth = Math.min(BUTTON_WIDTH, (f_96543_ - COLUMN_GAP - 20) / 2);
		int gridWidth = optionWidth * 2 + COLUMN_GAP;
		int leftX = (f_96543_ - gridWidth) / 2;
		int rightX = leftX + optionWidth + COLUMN_GAP;
		int startY = 68;

		switch (category) {
			case GRASS_BLADES -> addGrassBladeOptions(leftX, rightX, startY, optionWidth);
			case WORLD_EFFECTS -> addWorldEffectOptions(leftX, rightX, startY, optionWidth);
			case COLOR_LIGHTING -> addColorLightingOptions(leftX, rightX, startY, optionWidth);
		}

		// Done goes through m_7379_, the same path as closing, so pending changes are committed
		// before returning to the parent.
		int doneWidth = Math.min(BUTTON_WIDTH, f_96543_ - 20);
		m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
				.m_252987_((f_96543_ - doneWidth) / 2, f_96544_ - 32, doneWidth, BUTTON_HEIGHT)
				.m_253136_());
	}

	private void addGrassBladeOptions(int leftX, int rightX, int startY, int width) {
		m_142416_(new IntSlider(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT,
				"Blades per block", 1, 64, 1,
				() -> GrassConfig.bladesPerBlock,
				value -> GrassConfig.bladesPerBlock = value,
				Integer::toString));

		// Like the other fractional sliders, sparsity works in hundredths: the getter multiplies
		// by 100 and rounds, and the setter divides by 100, so 0.35 sits at 35 on a 0 to 100
		// range.
		m_142416_(new IntSlider(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT,
				"Grass sparsity", 0, 100, 5,
				() -> Math.round(GrassConfig.grassSparsity() * 100.0F),
				value -> GrassConfig.setGrassSparsity(value / 100.0F),
				value -> String.format("%.2f", value / 100.0F)));

		m_142416_(new IntSlider(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT,
				"Blade height", 10, 130, 5,
				() -> Math.round(GrassConfig.bladeHeight * 100.0F),
				value -> GrassConfig.bladeHeight = value / 100.0F,
				value -> String.format("%.2f", value / 100.0F)));

		m_142416_(new IntSlider(gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT,
				"Height variation", 0, 500, 5,
				() -> Math.round(GrassConfig.heightVariation * 100.0F),
				value -> GrassConfig.heightVariation = value / 100.0F,
				value -> String.format("%.2fx", value / 100.0F)));

		m_142416_(new IntSlider(gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT,
				"Blade width", 25, 200, 5,
				() -> Math.round(GrassConfig.bladeWidth * 100.0F),
				value -> GrassConfig.bladeWidth = value / 100.0F,
				value -> String.format("%.2fx", value / 100.0F)));

		// 16 to 160 in steps of 8 gives 18 steps; the value also passes through clampRenderRadius
		// before storing.
		m_142416_(new IntSlider(gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT,
				"Render radius", 16, 160, 8,
				() -> GrassConfig.renderRadius,
				value -> GrassConfig.renderRadius = GrassConfig.clampRenderRadius(value),
				value -> value + " blocks"));

		m_142416_(new IntSlider(gridX(6, leftX, rightX), gridY(6, startY), width, BUTTON_HEIGHT,
				"Dynamic wind speed limit", 0, 100, 5,
				() -> Math.round(GrassConfig.dynamicWindSpeedLimit() * 100.0F),
				value -> GrassConfig.setDynamicWindSpeedLimit(value / 100.0F),
				value -> String.format("%.2fx", value / 100.0F)));

		// Flips between the two styles and rebuilds the label. Marking then committing saves and
		// flushes at once, unlike the sliders.
		m_142416_(Button.m_253074_(styleLabel(), button -> {
			GrassConfig.grassStyle = GrassConfig.grassStyle == GrassConfig.GrassStyle.TAPERED
					? GrassConfig.GrassStyle.SEGMENTED
					: GrassConfig.GrassStyle.TAPERED;
			button.m_93666_(styleLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(7, leftX, rightX), gridY(7, startY), width, BUTTON_HEIGHT).m_253136_());

		m_142416_(Button.m_253074_(grassPlantsAsBladesLabel(), button -> {
			GrassConfig.grassPlantsAsBlades = !GrassConfig.grassPlantsAsBlades;
			button.m_93666_(grassPlantsAsBladesLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(8, leftX, rightX), gridY(8, startY), width, BUTTON_HEIGHT).m_253136_());
	}

	private void addWorldEffectOptions(int leftX, int rightX, int startY, int width) {
		m_142416_(Button.m_253074_(denseFlowersLabel(), button -> {
			GrassConfig.denseFlowers = !GrassConfig.denseFlowers;
			button.m_93666_(denseFlowersLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT).m_253136_());

		m_142416_(Button.m_253074_(bladeParticlesLabel(), button -> {
			GrassConfig.bladeParticles = !GrassConfig.bladeParticles;
			button.m_93666_(bladeParticlesLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT).m_253136_());

		m_142416_(Button.m_253074_(grassThroughSnowLabel(), button -> {
			GrassConfig.grassThroughSnow = !GrassConfig.grassThroughSnow;
			button.m_93666_(grassThroughSnowLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT).m_253136_());
	}

	private void addColorLightingOptions(int leftX, int rightX, int startY, int width) {
		m_142416_(new IntSlider(gridX(0, leftX, rightX), gridY(0, startY), width, BUTTON_HEIGHT,
				"Grass brightness", 25, 200, 5,
				() -> Math.round(GrassConfig.grassBrightness * 100.0F),
				value -> GrassConfig.grassBrightness = value / 100.0F,
				value -> String.format("%.2fx", value / 100.0F)));

		m_142416_(new IntSlider(gridX(1, leftX, rightX), gridY(1, startY), width, BUTTON_HEIGHT,
				"Blade hue jitter", 0, 30, 1,
				() -> Math.round(GrassConfig.bladeHueJitterDegrees()),
				GrassConfig::setBladeHueJitterDegrees,
				value -> value + " degrees"));

		m_142416_(new IntSlider(gridX(2, leftX, rightX), gridY(2, startY), width, BUTTON_HEIGHT,
				"Blade gradient base", 25, 200, 5,
				() -> Math.round(GrassConfig.bladeGradientBottom * 100.0F),
				value -> GrassConfig.bladeGradientBottom = value / 100.0F,
				value -> String.format("%.2fx", value / 100.0F)));

		m_142416_(new IntSlider(gridX(3, leftX, rightX), gridY(3, startY), width, BUTTON_HEIGHT,
				"Blade gradient tip", 25, 200, 5,
				() -> Math.round(GrassConfig.bladeGradientTop * 100.0F),
				value -> GrassConfig.bladeGradientTop = value / 100.0F,
				value -> String.format("%.2fx", value / 100.0F)));

		m_142416_(new IntSlider(gridX(4, leftX, rightX), gridY(4, startY), width, BUTTON_HEIGHT,
				"Blade gradient curve", 10, 400, 5,
				() -> Math.round(GrassConfig.bladeGradientCurve * 100.0F),
				value -> GrassConfig.bladeGradientCurve = value / 100.0F,
				value -> String.format("%.2f", value / 100.0F)));

		m_142416_(Button.m_253074_(shaderPackShadowsLabel(), button -> {
			GrassConfig.shaderPackShadows = !GrassConfig.shaderPackShadows;
			button.m_93666_(shaderPackShadowsLabel());
			markPendingApply();
			commitPendingChanges();
		}).m_252987_(gridX(5, leftX, rightX), gridY(5, startY), width, BUTTON_HEIGHT).m_253136_());
	}

	/**
	 * Even indices go in the left column and odd ones in the right, so index 5 gives rightX.
	 */
	private static int gridX(int index, int leftX, int rightX) {
		return (index & 1) == 0 ? leftX : rightX;
	}

	/**
	 * Two indices share a row: index 5 is row 5 / 2 = 2, so y = 68 + 48 = 116 with startY 68.
	 */
	private static int gridY(int index, int startY) {
		return startY + (index / 2) * ROW_GAP;
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		// Drawn after the base rendering, centered at half of f_96543_ and at y = 20, in white.
		guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
	}

	@Override
	public void m_7379_() {
		// Commits first, so a slider change not yet committed is saved before leaving.
		commitPendingChanges();
		f_96541_.m_91152_(parent);
	}

	private void markPendingApply() {
		pendingApply = true;
	}

	/**
	 * Saves and flushes only when something changed since the last commit; with nothing pending it
	 * returns at once.
	 */
	private void commitPendingChanges() {
		if (!pendingApply) {
			return;
		}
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

	private static Component denseFlowersLabel() {
		return label("Dense flowers", GrassConfig.denseFlowers ? "On" : "Off");
	}

	private static Component bladeParticlesLabel() {
		return label("Blade particles", GrassConfig.bladeParticles ? "On" : "Off");
	}

	private static Component grassThroughSnowLabel() {
		return label("Grass through snow", GrassConfig.grassThroughSnow ? "On" : "Off");
	}

	private static Component shaderPackShadowsLabel() {
		return label("Shader-pack shadows", GrassConfig.shaderPackShadows ? "On" : "Off");
	}

	private static Component label(String name, String value) {
		return Component.m_237113_(name + ": " + value);
	}

	/**
	 * Each category carries its tab label, built from its key when the enum initializes.
	 */
	private enum Category {
		GRASS_BLADES("grassiergrass.configuration.category.grassBlades"),
		WORLD_EFFECTS("grassiergrass.configuration.category.worldEffects"),
		COLOR_LIGHTING("grassiergrass.configuration.category.colorLighting");

		private final Component label;

		Category(String translationKey) {
			this.label = Component.m_237115_(translationKey);
		}
	}

	private interface ValueFormatter {
		String format(int value);
	}

	/**
	 * Maps its 0..1 position to an integer in [min, max] snapped to step. It is an inner class so
	 * that changes can mark and commit the enclosing screen's pending state.
	 */
	private final class IntSlider extends AbstractSliderButton {
		private final String label;
		private final int min;
		private final int max;
		private final int step;
		private final IntSupplier getter;
		private final IntConsumer setter;
		private final ValueFormatter formatter;

		private IntSlider(int x, int y, int width, int height, String label, int min, int max, int step, IntSupplier getter, IntConsumer setter, ValueFormatter formatter) {
			// The message starts empty and is filled by m_5695_ at the end, once the fields it
			// reads are set.
			super(x, y, width, height, Component.m_237119_(), toSliderValue(getter.getAsInt(), min, max));
			this.label = label;
			this.min = min;
			this.max = max;
			this.step = step;
			this.getter = getter;
			this.setter = setter;
			this.formatter = formatter;
			m_5695_();
		}

		@Override
		protected void m_5695_() {
			// Shows the snapped value rather than the raw position, so the label matches what
			// m_5697_ stores.
			m_93666_(GrassierGrassConfigScreen.label(label, formatter.format(sliderToValue())));
		}

		@Override
		protected void m_5697_() {
			// Writes only when the snapped value differs, so moving within one step marks nothing.
			int oldValue = getter.getAsInt();
			int newValue = sliderToValue();
			if (oldValue != newValue) {
				setter.accept(newValue);
				markPendingApply();
			}
		}

		@Override
		public void m_7691_(double mouseX, double mouseY) {
			super.m_7691_(mouseX, mouseY);
			// Commits after the base handling of this mouse event, so the save and flush run here
			// rather than on every value change.
			commitPendingChanges();
		}

		// Snaps the slider position to the nearest step within [min, max]
		private int sliderToValue() {
			// With min 25, max 200 and step 5, steps = 35; at position 0.5, round(17.5) = 18,
			// giving 25 + 18 * 5 = 115. The final clamp matters when the range is not a whole
			// number of steps, where min + steps * step can pass max.
			int steps = Math.round((max - min) / (float)step);
			int selectedStep = Mth.m_14045_(Math.round((float)(f_93577_ * steps)), 0, steps);
			return Mth.m_14045_(min + selectedStep * step, min, max);
		}

		private static double toSliderValue(int value, int min, int max) {
			// A zero or negative span would be a divisor here, so it maps to 0. Otherwise 115 in
			// [25, 200] gives 90 / 175 ≈ 0.514, and out-of-range values clamp to 0 or 1.
			if (max <= min) {
				return 0.0D;
			}
			return Mth.m_14008_((value - min) / (double)(max - min), 0.0D, 1.0D);
		}
	}
}
