package com.terraformersmc.modmenu.api;

/**
 * Stand-in (stubs/) for Mod Menu's entrypoint type: a mod hands Mod Menu the factory of its config
 * screen.
 */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
