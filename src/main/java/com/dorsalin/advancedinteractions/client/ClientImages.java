package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Client cache: server images downloaded on demand, registered as dynamic
 * textures. Two entry shapes coexist:
 *  - {@code "advancedinteractions:panel_bg"} (known path): used directly,
 *    no download;
 *  - {@code "panel_bg"} or {@code "name.png"}: requested from the server on
 *    first use (one request per image per session).
 * Returns null until loaded.
 */
public final class ClientImages {

    private ClientImages() {}

    private enum State { LOADING, READY, MISSING }

    private record Entry(State state, ResourceLocation texture, int width, int height) {}

    private static final Map<String, Entry> SERVER = new ConcurrentHashMap<>();

    /** Texture to draw this frame, or null while loading/missing. */
    public static ResourceLocation resolve(String source) {
        if (source == null || source.isBlank()) return null;
        String s = source.trim();
        if (s.indexOf(':') > 0) { // explicit full path (contains a namespace) → direct texture
            String full = s.endsWith(".png") ? s : s.replaceFirst(":", ":textures/") + ".png";
            return ResourceLocation.m_135820_(full.toLowerCase(Locale.ROOT));
        }
        String name = s.toLowerCase(Locale.ROOT);
        if (!name.endsWith(".png")) name = name + ".png";
        Entry e = SERVER.get(name);
        if (e == null) {
            SERVER.put(name, new Entry(State.LOADING, null, 0, 0));
            if (Minecraft.m_91087_().m_91403_() != null) {
                NetworkHandler.sendToServer(new ImagePackets.Request(name));
            }
            return null;
        }
        return e.state() == State.READY ? e.texture() : null;
    }

    public static boolean missing(String source) {
        if (source == null || source.indexOf(':') > 0) return false;
        String name = source.trim().toLowerCase(Locale.ROOT);
        if (!name.endsWith(".png")) name = name + ".png";
        Entry e = SERVER.get(name);
        return e != null && e.state() == State.MISSING;
    }

    /** Stores the server's response for an image. */
    public static void receive(String name, byte[] png) {
        if (png == null || png.length == 0) {
            SERVER.put(name, new Entry(State.MISSING, null, 0, 0));
            return;
        }
        try {
            NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(png));
            ResourceLocation rl = new ResourceLocation("advancedinteractions",
                    "holo_img/" + name.replaceAll("[^a-z0-9_./-]", "_"));
            Minecraft.m_91087_().m_91097_().m_118495_(rl, new DynamicTexture(img));
            SERVER.put(name, new Entry(State.READY, rl, img.m_84982_(), img.m_85084_()));
        } catch (Exception e) {
            SERVER.put(name, new Entry(State.MISSING, null, 0, 0));
        }
    }

    /** Drop every server texture (on logout). */
    public static void clear() {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        for (Entry e : SERVER.values()) {
            if (e.texture() != null) tm.m_118513_(e.texture());
        }
        SERVER.clear();
    }
}
