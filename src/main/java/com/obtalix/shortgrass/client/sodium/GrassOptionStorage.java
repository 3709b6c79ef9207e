/*
 * Acts as the option storage for the Sodium page while holding no copy of the settings, which stay
 * in GrassConfig; on save it chooses how much grass render state to discard.
 */
package com.obtalix.shortgrass.client.sodium;

import com.obtalix.shortgrass.client.render.GrassRenderPass;
import com.obtalix.shortgrass.config.GrassConfig;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

public final class GrassOptionStorage implements OptionStorage<GrassOptionStorage> {
	private boolean savedGrassPlantsAsBlades = GrassConfig.grassPlantsAsBlades;

	@Override
	public GrassOptionStorage getData() {
		return this;
	}

	@Override
	public void save() {
		// Checked before saving against the value from construction or the last save: a changed
		// grassPlantsAsBlades triggers flushAllGeometry, and any other save only flushCache.
		boolean modelVisibilityChanged = GrassConfig.grassPlantsAsBlades != savedGrassPlantsAsBlades;
		GrassConfig.save();
		savedGrassPlantsAsBlades = GrassConfig.grassPlantsAsBlades;
		if (modelVisibilityChanged) {
			GrassRenderPass.flushAllGeometry();
		}
		else {
			GrassRenderPass.flushCache();
		}
	}
}
