// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.PoseStack: plain replacement of the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of model transforms (JOML matrices); the top entry is the current pose. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    /** new PoseStack(): one identity pose */
    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /** pushPose(): copies the top pose */
    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    /** popPose() */
    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        stack.removeLast();
    }

    /** last(): the current pose */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** scale(float, float, float) */
    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    /** mulPose(Quaternionf): rotates the current pose */
    public void m_252781_(Quaternionf q) {
        stack.getLast().pose.rotate(q);
    }

    /** setIdentity() */
    public void m_166856_() {
        stack.getLast().pose.identity();
    }

    /** One entry of the stack. */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose(): the model matrix */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
