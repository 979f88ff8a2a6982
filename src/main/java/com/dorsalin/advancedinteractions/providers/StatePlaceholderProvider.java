/*
 * Resolves a state placeholder to the viewing player's stored PlayerState variable, and falls back
 * to the placeholder's default text when that variable is unset.
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.state.PlayerState;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * {@code {state.key:default}}: the viewer's own {@link PlayerState} variable, or the default when unset.
 * Updated by {@code advholo:state_set?key=k&value=v} (and toggle/add/clear).
 */
public final class StatePlaceholderProvider implements Placeholders.PlaceholderProvider {

    @Override
    public Map<String, String> keys() {
        // The single "<key>" entry stands for every variable name, because resolve accepts any
        // key.
        return Map.of("<key>", "This player's variable; {state.key:default} when unset. "
                + "Set by advholo:state_set?key=k&value=v, state_toggle?key=k, state_add?key=k&amount=1, state_clear?key=k");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        // With no context, a viewer that is not a ServerPlayer, or a null key, no per-player
        // lookup is possible, so this returns empty instead of the default.
        if (ctx == null || !(ctx.viewer() instanceof ServerPlayer sp) || key == null) return "";
        String v = PlayerState.get(sp.m_20194_()).get(sp.m_20148_(), key);
        // With coins unset, {state.coins:0} gives "0"; a null args gives empty.
        return v != null ? v : (args == null ? "" : args);
    }
}
