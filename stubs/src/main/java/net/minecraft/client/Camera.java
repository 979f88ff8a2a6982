// Stand-in for Minecraft 1.20.1 net.minecraft.client.Camera: plain replacement of the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The render camera: a position and a rotation. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;

    /** host-side: places the camera (the game does this each frame from the viewing entity's eye) */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getPosition() */
    public Vec3 m_90583_() {
        return position;
    }

    /** getYRot() */
    public float m_90590_() {
        return yRot;
    }

    /** getXRot() */
    public float m_90589_() {
        return xRot;
    }
}
