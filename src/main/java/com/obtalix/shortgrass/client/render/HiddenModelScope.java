package com.obtalix.shortgrass.client.render;

/**
 * Says when hidden grass models must still show their quads: while Distant Horizons builds its own
 * geometry from them.
 */
public final class HiddenModelScope {
    private HiddenModelScope() {
    }

    /**
     * Decided wholly by DistantHorizonsCompat; this class adds no rule of its own.
     */
    public static boolean shouldExposeHiddenModels() {
        return DistantHorizonsCompat.shouldExposeHiddenModels();
    }
}
