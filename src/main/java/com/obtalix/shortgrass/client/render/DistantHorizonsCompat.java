/*
 * Detects once, when the class loads, whether Distant Horizons is installed under either its
 * current or older package layout, then lets rendering code ask on each call whether a Distant
 * Horizons class is on the stack. The presence flag short-circuits the stack walk, so nothing is
 * walked when the mod is absent.
 */
package com.obtalix.shortgrass.client.render;

public final class DistantHorizonsCompat {
    private static final String MODERN_PACKAGE = "com.seibel.distanthorizons.";
    private static final String LEGACY_PACKAGE = "com.seibel.lod.";
    /**
     * Checked by resource lookup rather than class loading, so the probe does not initialize
     * either class.
     */
    private static final boolean DISTANT_HORIZONS_PRESENT =
            hasClassResource("com/seibel/distanthorizons/core/api/internal/ClientApi.class")
                    || hasClassResource("com/seibel/lod/core/api/ClientApi.class");
    /**
     * No options are needed because only class names are read, never Class objects.
     */
    private static final StackWalker STACK_WALKER = StackWalker.getInstance();

    // True when Distant Horizons is installed and one of its classes is on the current call stack.
    public static boolean shouldExposeHiddenModels() {
        return DISTANT_HORIZONS_PRESENT
                && STACK_WALKER.walk(frames -> frames.map(frame -> frame.getClassName())
                .anyMatch(DistantHorizonsCompat::isDistantHorizonsClass));
    }

    // Matches the packages directly as well as copies nested under another package prefix.
    private static boolean isDistantHorizonsClass(String className) {
        return className.startsWith(MODERN_PACKAGE)
                || className.contains(".com.seibel.distanthorizons.")
                || className.startsWith(LEGACY_PACKAGE)
                || className.contains(".com.seibel.lod.");
    }

    /**
     * Tries the thread's context loader, then this class's own loader, skipping either one if
     * null; it returns false only when neither finds the path.
     */
    private static boolean hasClassResource(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null && loader.getResource(path) != null) {
            return true;
        }

        ClassLoader ownLoader = DistantHorizonsCompat.class.getClassLoader();
        return ownLoader != null && ownLoader.getResource(path) != null;
    }

    private DistantHorizonsCompat() {
    }
}
