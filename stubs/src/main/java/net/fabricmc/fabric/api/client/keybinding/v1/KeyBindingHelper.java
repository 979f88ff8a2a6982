// Stand-in for Fabric API net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

/** Adds a mod's key bindings to the game's options. */
public final class KeyBindingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    /** registerKeyBinding(key): a binding may be added once */
    public static synchronized KeyMapping registerKeyBinding(KeyMapping key) {
        if (REGISTERED.contains(key)) throw new IllegalArgumentException("Key binding registered twice: " + key);
        // Unlike Fabric, never added to game options.
        REGISTERED.add(key);
        return key;
    }
}
