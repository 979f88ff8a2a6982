// Stand-in for Minecraft 1.20.1 com.mojang.math.Axis: plain replacement of the members this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis that turns angles into JOML quaternions. */
@FunctionalInterface
public interface Axis {
    /** XP: positive X axis */
    Axis f_252529_ = about(new Vector3f(1f, 0f, 0f));
    /** YP: positive Y axis */
    Axis f_252436_ = about(new Vector3f(0f, 1f, 0f));
    /** ZP: positive Z axis */
    Axis f_252403_ = about(new Vector3f(0f, 0f, 1f));

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees) */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }

    private static Axis about(Vector3f axis) {
        return radians -> new Quaternionf().rotationAxis(radians, axis);
    }
}
