package net.minecraft.client.resources.model;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in (stubs/) for the 1.20.1 model location of the older Forge classes, SRG names: a resource
 * location with a variant ("inventory" for an item model).
 */
public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(String namespace, String path, String variant) {
        super(namespace, path);
        // Variant is kept as given; Minecraft lowercases it.
        this.variant = variant;
    }

    public String m_119448_() {
        return variant;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && variant.equals(((ModelResourceLocation) other).variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), variant);
    }
}
