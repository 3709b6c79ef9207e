package net.minecraft.resources;

import java.util.Objects;

/**
 * Stand-in (stubs/) for the 1.20.1 resource location of the older Forge classes, SRG names: a namespace
 * and a path.
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    /**
     * No character check here; Minecraft throws on invalid names.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && getClass() == other.getClass()
                && namespace.equals(location.namespace) && path.equals(location.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }
}
