/*
 * Looks the key up directly in the context hologram's meta map and treats every key as
 * client-side. It returns null, not "", when there is no context, no hologram or no meta map, and
 * Map.get also gives null for an absent key.
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;

import java.util.Map;

public final class MetaPlaceholderProvider implements Placeholders.PlaceholderProvider {

    @Override
    public boolean isClientSide(String key) {
        return true;
    }


    @Override
    public Map<String, String> keys() {
        return Map.of("<key>", "A value set with /aholo <id> meta set <key> <value>");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null || ctx.holo() == null) return null;
        if (ctx.holo().meta == null) return null;
        // The key is used exactly as given, with no lower-casing, so the lookup is case-sensitive.
        return ctx.holo().meta.get(key);
    }
}
