/*
 * Defines two client keybindings in public static fields: interact, defaulting to R, and editor,
 * defaulting to H, both in the gameplay category.
 */
package com.dorsalin.advancedinteractions.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ClientKeybinds {
    public static KeyMapping INTERACT = new KeyMapping(
            "key.advancedinteractions.interact",
            GLFW.GLFW_KEY_R,
            "key.categories.gameplay");

    public static KeyMapping EDITOR = new KeyMapping(
            "key.advancedinteractions.editor",
            GLFW.GLFW_KEY_H,
            "key.categories.gameplay");
}
