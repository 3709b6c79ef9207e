package me.jellysquid.mods.sodium.client.gui.options.storage;

/**
 * Stand-in (stubs/) for Sodium 0.5's option storage: where a page's options live, saved as one.
 */
public interface OptionStorage<T> {
    T getData();

    void save();
}
