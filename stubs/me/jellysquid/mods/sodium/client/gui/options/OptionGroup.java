package me.jellysquid.mods.sodium.client.gui.options;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for Sodium 0.5's option group: options shown together.
 */
public final class OptionGroup {
    private final List<OptionImpl<?, ?>> options;

    private OptionGroup(List<OptionImpl<?, ?>> options) {
        this.options = options;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<OptionImpl<?, ?>> options = new ArrayList<>();

        public Builder add(OptionImpl<?, ?> option) {
            options.add(option);
            return this;
        }

        public OptionGroup build() {
            // Builds even with no options here; Sodium throws when none were added.
            return new OptionGroup(List.copyOf(options));
        }
    }
}
