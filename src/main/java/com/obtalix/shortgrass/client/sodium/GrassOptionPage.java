/*
 * Builds a three-group options page (grass blades, world effects, color and lighting) for a
 * Sodium-style video settings screen, and registers it with the sodium options API when that API's
 * class can be loaded. Every option binding ignores the storage argument and writes to and reads
 * from GrassConfig's static fields or setters directly. All options share the single STORAGE
 * instance, so one GrassOptionStorage handles saving for the whole page. Fractional settings go
 * through scaledOption, which keeps the slider in integer hundredths and converts on each read and
 * write.
 */
package com.obtalix.shortgrass.client.sodium;

import com.google.common.collect.ImmutableList;
import com.obtalix.shortgrass.config.GrassConfig;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.control.ControlValueFormatter;
import me.jellysquid.mods.sodium.client.gui.options.control.CyclingControl;
import me.jellysquid.mods.sodium.client.gui.options.control.SliderControl;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;

import net.minecraft.network.chat.Component;

import toni.sodiumoptionsapi.api.OptionGUIConstruction;

public final class GrassOptionPage {
	private static final GrassOptionStorage STORAGE = new GrassOptionStorage();

	private GrassOptionPage() {
	}

	/**
	 * Probes for the API class by name first; any Throwable from the lookup counts as the API
	 * being absent, and the method returns without registering, so the OptionGUIConstruction
	 * reference below is reached only once the class is known to load.
	 */
	public static void tryRegister() {
		try {
			Class.forName("toni.sodiumoptionsapi.api.OptionGUIConstruction");
		}
		catch (Throwable notPresent) {
			return;
		}

		// The listener calls build() on every firing, so each screen construction gets fresh
		// option objects.
		OptionGUIConstruction.EVENT.register(pages -> pages.add(build()));
	}

	/**
	 * Shared by both registration paths; GrassierGrassConfigScreen repeats the same ranges and
	 * steps separately, so a range change must be made in both places.
	 */
	public static OptionPage build() {
		// Scaled sliders round-trip through hundredths: a bladeHeight of 0.75 reads as
		// Math.round(75.0f) = 75, and one step up to 80 stores 80 / 100.0f = 0.8. renderRadius
		// passes through clampRenderRadius before storing, and sparsity and wind limit use setters
		// rather than field writes.
		OptionGroup grassBlades = OptionGroup.createBuilder()
				.add(intOption("bladesPerBlock", 1, 64, 1, v -> Component.m_237113_(Integer.toString(v)), v -> GrassConfig.bladesPerBlock = v, () -> GrassConfig.bladesPerBlock))
				.add(scaledOption("grassSparsity", 0, 100, 5, "%.2f", v -> GrassConfig.setGrassSparsity(v / 100.0f), () -> Math.round(GrassConfig.grassSparsity() * 100.0f)))
				.add(scaledOption("bladeHeight", 10, 130, 5, "%.2f", v -> GrassConfig.bladeHeight = v / 100.0f, () -> Math.round(GrassConfig.bladeHeight * 100.0f)))
				.add(scaledOption("heightVariation", 0, 500, 5, "%.2fx", v -> GrassConfig.heightVariation = v / 100.0f, () -> Math.round(GrassConfig.heightVariation * 100.0f)))
				.add(scaledOption("bladeWidth", 25, 200, 5, "%.2fx", v -> GrassConfig.bladeWidth = v / 100.0f, () -> Math.round(GrassConfig.bladeWidth * 100.0f)))
				.add(intOption("renderRadius", 16, 160, 8, v -> Component.m_237113_(v + " blocks"), v -> GrassConfig.renderRadius = GrassConfig.clampRenderRadius(v), () -> GrassConfig.renderRadius))
				.add(scaledOption("dynamicWindSpeedLimit", 0, 100, 5, "%.2fx", v -> GrassConfig.setDynamicWindSpeedLimit(v / 100.0f), () -> Math.round(GrassConfig.dynamicWindSpeedLimit() * 100.0f)))
				.add(OptionImpl.createBuilder(GrassConfig.GrassStyle.class, STORAGE)
						.setName(Component.m_237115_("grassiergrass.configuration.grassStyle"))
						.setTooltip(Component.m_237115_("grassiergrass.configuration.grassStyle.tooltip"))
						.setControl(opt -> new CyclingControl<>(opt, GrassConfig.GrassStyle.class, new Component[] {
								Component.m_237113_("Tapered"), Component.m_237113_("Segmented")
						}))
						.setBinding((s, v) -> GrassConfig.grassStyle = v, s -> GrassConfig.grassStyle)
						.build())
				.add(booleanOption("grassPlantsAsBlades", v -> GrassConfig.grassPlantsAsBlades = v, () -> GrassConfig.grassPlantsAsBlades))
				.build();

		OptionGroup worldEffects = OptionGroup.createBuilder()
				.add(booleanOption("denseFlowers", v -> GrassConfig.denseFlowers = v, () -> GrassConfig.denseFlowers))
				.add(booleanOption("bladeParticles", v -> GrassConfig.bladeParticles = v, () -> GrassConfig.bladeParticles))
				.add(booleanOption("grassThroughSnow", v -> GrassConfig.grassThroughSnow = v, () -> GrassConfig.grassThroughSnow))
				.build();

		// bladeHueJitter is a plain integer slider in degrees, and its getter rounds the float
		// from bladeHueJitterDegrees() so the slider starts on a whole step.
		OptionGroup colorLighting = OptionGroup.createBuilder()
				.add(scaledOption("grassBrightness", 25, 200, 5, "%.2fx", v -> GrassConfig.grassBrightness = v / 100.0f, () -> Math.round(GrassConfig.grassBrightness * 100.0f)))
				.add(intOption("bladeHueJitter", 0, 30, 1, v -> Component.m_237113_(v + " degrees"), v -> GrassConfig.setBladeHueJitterDegrees(v), () -> Math.round(GrassConfig.bladeHueJitterDegrees())))
				.add(scaledOption("bladeGradientBottom", 25, 200, 5, "%.2fx", v -> GrassConfig.bladeGradientBottom = v / 100.0f, () -> Math.round(GrassConfig.bladeGradientBottom * 100.0f)))
				.add(scaledOption("bladeGradientTop", 25, 200, 5, "%.2fx", v -> GrassConfig.bladeGradientTop = v / 100.0f, () -> Math.round(GrassConfig.bladeGradientTop * 100.0f)))
				.add(scaledOption("bladeGradientCurve", 10, 400, 5, "%.2f", v -> GrassConfig.bladeGradientCurve = v / 100.0f, () -> Math.round(GrassConfig.bladeGradientCurve * 100.0f)))
				.add(booleanOption("shaderPackShadows", v -> GrassConfig.shaderPackShadows = v, () -> GrassConfig.shaderPackShadows))
				.build();

		return new OptionPage(Component.m_237113_("Grassier Grass"), ImmutableList.of(grassBlades, worldEffects, colorLighting));
	}

	/**
	 * Name and tooltip keys are grassiergrass.configuration.<key> and <key>.tooltip. min, max and
	 * step go to SliderControl unchanged, and the binding delegates to the given setter and
	 * getter.
	 */
	private static OptionImpl<GrassOptionStorage, Integer> intOption(String key, int min, int max, int step, ControlValueFormatter formatter, IntConsumer setter, IntSupplier getter) {
		return OptionImpl.createBuilder(int.class, STORAGE)
				.setName(Component.m_237115_("grassiergrass.configuration." + key))
				.setTooltip(Component.m_237115_("grassiergrass.configuration." + key + ".tooltip"))
				.setControl(opt -> new SliderControl(opt, min, max, step, formatter))
				.setBinding((s, v) -> setter.accept(v), s -> getter.getAsInt())
				.build();
	}

	// Integer slider whose stored value is hundredths, displayed as a decimal
	private static OptionImpl<GrassOptionStorage, Integer> scaledOption(String key, int min, int max, int step, String format, IntConsumer setter, IntSupplier getter) {
		// Only the label differs from intOption: stored hundredths are divided by 100 and
		// formatted, so 115 with "%.2fx" shows 1.15x.
		return intOption(key, min, max, step, v -> Component.m_237113_(String.format(format, v / 100.0f)), setter, getter);
	}

	/**
	 * Same key scheme as intOption, but with a tick box whose Boolean goes straight to the setter.
	 */
	private static OptionImpl<GrassOptionStorage, Boolean> booleanOption(String key, Consumer<Boolean> setter, Supplier<Boolean> getter) {
		return OptionImpl.createBuilder(boolean.class, STORAGE)
				.setName(Component.m_237115_("grassiergrass.configuration." + key))
				.setTooltip(Component.m_237115_("grassiergrass.configuration." + key + ".tooltip"))
				.setControl(TickBoxControl::new)
				.setBinding((s, v) -> setter.accept(v), s -> getter.get())
				.build();
	}
}
