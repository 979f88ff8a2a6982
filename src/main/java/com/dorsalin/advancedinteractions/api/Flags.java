package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.platform.Platform;
import com.dorsalin.advancedinteractions.state.Vars;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;

/**
 * Global boolean <b>flags</b>, backed by the global var store under the
 * reserved {@code flag.} prefix. A flag that is on is stored as
 * {@code "true"}; turning it off removes the entry.
 */
public final class Flags {
    private Flags() {}

    /** Read a flag's boolean value (false when unset or no server is running). */
    public static boolean get(String name) {
        MinecraftServer s = server();
        return s != null && "true".equalsIgnoreCase(Vars.global(s, "flag." + name));
    }

    /** Set a flag (off removes it). The trimmed {@code name} must be 1-48 of {@code [A-Za-z0-9_.-]}. */
    public static void set(String name, boolean on) {
        MinecraftServer s = server();
        if (s == null || name == null || !name.trim().matches("[A-Za-z0-9_\\-.]{1,48}")) return;
        Vars.set(s, null, "flag." + name.trim(), on ? "true" : null, false);
    }

    /** Every flag currently on (unprefixed name → true). */
    public static Map<String, Boolean> all() {
        Map<String, Boolean> out = new TreeMap<>();
        MinecraftServer s = server();
        if (s == null) return out;
        Vars.globals(s).forEach((k, v) -> {
            if (k.startsWith("flag.") && "true".equalsIgnoreCase(v)) out.put(k.substring(5), true);
        });
        return out;
    }

    private static MinecraftServer server() {
        return Platform.get().server();
    }
}
