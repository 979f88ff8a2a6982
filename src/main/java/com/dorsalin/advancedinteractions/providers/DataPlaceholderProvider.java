package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Exposes the bound datasource's context to placeholders as {@code {<key>}} — built against
 * the same provider the hologram binds to, so template keys and binding keys line up.
 * Falls back to the hologram's meta values.
 */
public final class DataPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /**
     * Makes {@code <namespace>:<arg>} bindings resolve through that placeholder namespace's
     * resolver, as a {@link DataProviders.DataProvider}. The {@code data} namespace is excluded.
     */
    public static final class NamespaceBridge implements DataProviders.DataProvider {
        @Override
        public boolean canHandle(String binding) {
            if (binding == null) return false;
            int colon = binding.indexOf(':');
            if (colon <= 0) return false;
            String ns = binding.substring(0, colon).trim().toLowerCase(java.util.Locale.ROOT);
            return !ns.equals("data") && Placeholders.get(ns).isPresent();
        }

        @Override
        public DataProviders.DataContext fetch(String binding, net.minecraft.server.level.ServerLevel level,
                                               com.dorsalin.advancedinteractions.hologram.HologramDef holo) {
            int colon = binding.indexOf(':');
            String ns = binding.substring(0, colon).trim();
            String arg = binding.substring(colon + 1).trim();
            Placeholders.PlaceholderProvider provider = Placeholders.get(ns).orElse(null);
            if (provider == null) return key -> null;
            return new DataProviders.DataContext() {
                @Override
                public Object get(String key) {
                    try {
                        String v = provider.resolve(key, arg, new Placeholders.PHContext(level, null, holo));
                        return (v == null || v.isEmpty()) ? null : v;
                    } catch (Throwable t) { return null; }
                }

                @Override
                public int minPeriodTicks() { return Math.max(1, provider.minPeriodTicks()); }
            };
        }
    }


    @Override
    public Map<String, String> keys() {
        return Map.of("<key>", "Template variable from the data binding or meta; {key} is shorthand");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null || key == null || key.isBlank()) return "";
        var holo = ctx.holo();
        if (holo == null) return "";
        // The per-hologram binding first (optionally overridden by an arg): what this panel is
        // bound to wins.
        String binding = args == null || args.isBlank() ? holo.binding : args.trim();
        if (binding != null && !binding.isBlank() && ctx.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            try {
                DataProviders.DataContext data = DataProviders.fetch(binding, sl, holo);
                Object v = data.get(key);
                if (v != null) {
                    String s = String.valueOf(v);
                    if (!s.isEmpty()) return s;
                }
            } catch (Throwable ignored) {
                // A data failure must never break the panel render — fall through.
            }
        }
        // Fallback: the hologram's meta.
        if (holo.meta != null) {
            String m = holo.meta.get(key);
            if (m == null) m = holo.meta.get(key.toLowerCase(java.util.Locale.ROOT));
            if (m == null) m = holo.meta.get("data." + key);
            if (m != null) return m;
        }
        return "";
    }
}
