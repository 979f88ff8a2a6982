// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.GameRenderer: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** The world renderer: owns the main camera and the core shaders. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_COLOR_LIGHTMAP = new ShaderInstance();

    private final Camera mainCamera = new Camera();

    /** getMainCamera() */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionColorShader() */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getPositionTexColorShader() */
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    /** shader getter used for the lit panel RenderType (meaning unverified; taken as position_color_lightmap) */
    public static ShaderInstance m_172832_() {
        return POSITION_COLOR_LIGHTMAP;
    }
}
