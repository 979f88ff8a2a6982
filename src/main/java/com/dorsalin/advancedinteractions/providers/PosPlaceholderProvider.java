/*
 * Resolves placeholder keys against the viewing player in the given context, returning an empty
 * string when the context, viewer or key is missing or unknown.
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Position-only placeholders for whichever player is viewing. All keys are reported as
 * client-side.
 */
public final class PosPlaceholderProvider implements Placeholders.PlaceholderProvider {

    @Override
    public boolean isClientSide(String key) {
        // Reports true for every key, including keys that resolve does not handle.
        return true;
    }

    @Override
    public Map<String, String> keys() {
        return Map.of("x", "Viewer X (also y, z)",
                "blockx", "Viewer block X (also blocky, blockz)");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null) {
            return "";
        }
        Player p = ctx.viewer();
        if (p == null) {
            return "";
        }
        // Lowercasing lets "BlockX" match "blockx"; a null key becomes empty and falls to the
        // default.
        return switch (key == null ? "" : key.toLowerCase()) {
            // The first three cases print doubles, which may show fractions such as 12.5; the
            // block cases print ints.
            case "x" -> Double.toString(p.m_20182_().f_82479_);
            case "y" -> Double.toString(p.m_20182_().f_82480_);
            case "z" -> Double.toString(p.m_20182_().f_82481_);
            case "blockx" -> Integer.toString(p.m_20183_().m_123341_());
            case "blocky" -> Integer.toString(p.m_20183_().m_123342_());
            case "blockz" -> Integer.toString(p.m_20183_().m_123343_());
            default -> "";
        };
    }
}
