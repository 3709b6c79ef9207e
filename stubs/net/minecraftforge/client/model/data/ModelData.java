package net.minecraftforge.client.model.data;

/**
 * Stand-in (stubs/) for Forge's model data, as the older Forge 1.20.1 classes name it; they use it only as a type.
 */
public class ModelData {
}
