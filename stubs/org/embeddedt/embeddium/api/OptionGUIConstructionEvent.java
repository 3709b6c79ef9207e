/*
 * Keeps listeners and added pages in lists; this stub never calls a listener, unlike Embeddium's
 * bus.
 */
package org.embeddedt.embeddium.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.jellysquid.mods.sodium.client.gui.options.OptionPage;

/**
 * Stand-in (stubs/) for Embeddium's options-screen event: listeners on its bus add pages to it.
 */
public final class OptionGUIConstructionEvent {
    public static final Bus BUS = new Bus();

    private final List<OptionPage> pages = new ArrayList<>();

    public void addPage(OptionPage page) {
        pages.add(page);
    }

    public static final class Bus {
        private final List<Consumer<OptionGUIConstructionEvent>> listeners = new ArrayList<>();

        public void addListener(Consumer<OptionGUIConstructionEvent> listener) {
            listeners.add(listener);
        }
    }
}
