// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.ShaderInstance: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

/** A shader program, known here by name only (nothing is compiled headless). */
public class ShaderInstance {
    private final String name;

    /** host-side: a shader with this name */
    public ShaderInstance(String name) {
        this.name = name;
    }

    /** toString(): the shader name */
    @Override
    public String toString() {
        return name;
    }
}
