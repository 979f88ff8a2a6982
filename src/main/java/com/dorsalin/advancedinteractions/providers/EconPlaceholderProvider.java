/*
 * Fills in economy placeholders for the viewer's balance and for formatting an amount. It uses the
 * synchronous economy provider when one is registered and otherwise falls back to the async one.
 * It returns "" when neither provider exists, when the key is unknown, when there is no player
 * viewer, or when the amount can't be parsed.
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.Placeholders;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * The viewer's balance in whichever economy mod is connected ({@code {econ.player.balance}})
 * plus a formatter for amounts ({@code {econ.format:1500}}). Empty when no economy mod is
 * present.
 */
public final class EconPlaceholderProvider implements Placeholders.PlaceholderProvider {

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        Economy.Provider eco = Economy.get();
        Economy.AsyncProvider async = Economy.async();
        if (eco == null && async == null) return "";
        // Lower-casing with Locale.ROOT lets "Player.Balance" match the same way on every system
        // locale.
        return switch (key == null ? "" : key.toLowerCase(java.util.Locale.ROOT)) {
            case "player.balance", "balance" -> {
                if (!(ctx != null && ctx.viewer() instanceof ServerPlayer p)) yield "";
                if (eco != null) yield eco.format(eco.balance(p));
                double est = async.balanceEstimate(p);
                yield est < 0 ? "" : async.format(est);      // negative estimate: nothing known yet
            }
            case "format" -> {
                double amount;
                // Commas are removed before parsing, so "1,500" becomes 1500.0; "abc" or a missing
                // argument gives "".
                try { amount = Double.parseDouble(args == null ? "" : args.trim().replace(",", "")); }
                catch (NumberFormatException e) { yield ""; }
                yield eco != null ? eco.format(amount) : async.format(amount);
            }
            default -> "";
        };
    }

    @Override
    public Map<String, String> keys() {
        // A LinkedHashMap keeps the keys in the order they are added here.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("player.balance", "The viewer's balance in the connected economy mod");
        m.put("format:<amount>", "An amount written the economy mod's way, e.g. {econ.format:25}");
        return m;
    }
}
