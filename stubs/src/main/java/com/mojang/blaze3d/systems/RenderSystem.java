// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.systems.RenderSystem: plain replacement of the members this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Global GL state. Headless there is no GL: the state changes do nothing, except that the shader colour
 * and the model-view stack are kept so that code saving and restoring them works, and the texture bound to
 * unit 0 is kept for the draw record.
 */
public final class RenderSystem {
    private RenderSystem() {}

    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static ResourceLocation shaderTexture;

    /** enableDepthTest(): no GL, does nothing */
    public static void enableDepthTest() {}

    /** depthMask(flag): no GL, does nothing */
    public static void depthMask(boolean flag) {}

    /** enableBlend(): no GL, does nothing */
    public static void enableBlend() {}

    /** disableBlend(): no GL, does nothing */
    public static void disableBlend() {}

    /** defaultBlendFunc(): no GL, does nothing */
    public static void defaultBlendFunc() {}

    /** enableCull(): no GL, does nothing */
    public static void enableCull() {}

    /** disableCull(): no GL, does nothing */
    public static void disableCull() {}

    /** setShader(supplier): no GL, does nothing */
    public static void setShader(Supplier<ShaderInstance> shader) {}

    /** setShaderTexture(unit, texture): no GL; the texture of unit 0 is kept for the draw record */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit == 0) shaderTexture = texture;
    }

    /** host-side: the texture last bound to unit 0 (null if none) */
    public static ResourceLocation shaderTexture() {
        return shaderTexture;
    }

    /** setShaderColor(r, g, b, a): kept */
    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    /** getShaderColor(): the live colour array {r, g, b, a} */
    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    /** getModelViewStack() */
    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** applyModelViewMatrix(): no GL, does nothing */
    public static void applyModelViewMatrix() {}
}
