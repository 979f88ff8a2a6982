// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.ShaderInstance: plain replacement of the members this mod calls.
package net.minecraft.client.renderer;

/** A shader program (nothing is compiled headless: the stand-in has no members). */
public class ShaderInstance {
}
