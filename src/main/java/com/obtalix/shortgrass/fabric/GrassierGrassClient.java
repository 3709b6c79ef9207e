package com.obtalix.shortgrass.fabric;

import com.obtalix.shortgrass.config.GrassConfig;

import net.fabricmc.api.ClientModInitializer;

/**
 * The mod's client entrypoint: loads the saved settings.
 */
public final class GrassierGrassClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runs once at client start; without a saved file, every default stays.
        GrassConfig.load();
    }
}
