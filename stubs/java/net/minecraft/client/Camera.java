// Stand-in for Minecraft's net.minecraft.client.Camera: where the view is and what it is submerged in. The stand-in
// level holds no fluids, so whoever places the camera also says what it is in.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private FogType fluidInCamera = FogType.NONE;

    public Vec3 getPosition() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType fluidInCamera) {
        this.fluidInCamera = fluidInCamera;
    }
}
