package toni.sodiumoptionsapi.api;

import java.util.ArrayList;
import java.util.List;

import me.jellysquid.mods.sodium.client.gui.options.OptionPage;

/**
 * Stand-in (stubs/) for the Sodium Options API event: listeners add pages while Sodium's options screen
 * is built.
 */
@FunctionalInterface
public interface OptionGUIConstruction {
    Event EVENT = new Event();

    void onConstruction(List<OptionPage> pages);

    final class Event {
        private final List<OptionGUIConstruction> listeners = new ArrayList<>();

        public void register(OptionGUIConstruction listener) {
            listeners.add(listener);
        }
    }
}
