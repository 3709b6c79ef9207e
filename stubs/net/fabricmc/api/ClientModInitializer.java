package net.fabricmc.api;

/**
 * Stand-in (stubs/) for Fabric's client entrypoint type.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
