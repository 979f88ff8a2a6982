// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureManager: plain replacement of the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Keeps textures by name. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** register(name, texture): replaces (and closes) any texture already under that name */
    public void m_118495_(ResourceLocation name, DynamicTexture texture) {
        DynamicTexture old = textures.put(name, texture);
        if (old != null && old != texture) old.close();
    }

    /** release(name): removes and closes the texture */
    public void m_118513_(ResourceLocation name) {
        DynamicTexture t = textures.remove(name);
        if (t != null) t.close();
    }
}
