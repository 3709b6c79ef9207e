package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in (stubs/) for the client's camera: where it stands.
 */
public class Camera {
    private final Vec3 position;

    public Camera(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() {
        return position;
    }
}
