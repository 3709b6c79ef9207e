package com.obtalix.shortgrass.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu's entry for the mod: opens the config screen over the screen Mod Menu gives.
 */
public final class GrassierGrassModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor takes Mod Menu's screen as its parent, which Done returns to.
        return GrassierGrassConfigScreen::new;
    }
}
