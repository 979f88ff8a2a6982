/*
 * Keeps a map of string keys and values for each player UUID as one saved-data object, read and
 * written as strings. Every key argument goes through normalize, so lookups ignore case and
 * surrounding whitespace. set checks the key length, cuts long values short and limits how many
 * keys each player may hold. m_7176_ writes each player's map under "players", using the UUID text
 * as the name. load rebuilds the maps, skipping names that are not UUIDs and players with no keys.
 */
package com.dorsalin.advancedinteractions.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-player persistent string key/value state (a level SavedData). */
public final class PlayerState extends SavedData {

    private static final String NAME = "advancedinteractions_player_state";

    public static final int MAX_KEY = 64;
    public static final int MAX_VALUE = 256;
    public static final int MAX_KEYS_PER_PLAYER = 256;

    private final Map<UUID, Map<String, String>> values = new HashMap<>();

    public static PlayerState get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(PlayerState::load, PlayerState::new, NAME);
    }

    /** @return the stored value, or null if unset. */
    public String get(UUID player, String key) {
        Map<String, String> m = values.get(player);
        return m == null ? null : m.get(normalize(key));
    }

    /** Sets (or removes, when value is null) a value. Returns false when the key is invalid or a quota is hit. */
    public boolean set(UUID player, String key, String value) {
        String k = normalize(key);
        // Normalizing comes before the length check, so " Coins " is stored as "coins" (5 chars),
        // while a null or blank key becomes "" and is rejected.
        if (k.isEmpty() || k.length() > MAX_KEY) return false;
        // A null value deletes the key and still returns true, even when nothing was stored.
        if (value == null) {
            remove(player, k);
            return true;
        }
        // Values that are too long are cut, not rejected: a 300-char value keeps its first 256
        // chars.
        String v = value.length() > MAX_VALUE ? value.substring(0, MAX_VALUE) : value;
        Map<String, String> m = values.computeIfAbsent(player, u -> new LinkedHashMap<>());
        // The quota only blocks new keys. A player already at 256 keys can still overwrite any of
        // them.
        if (!m.containsKey(k) && m.size() >= MAX_KEYS_PER_PLAYER) return false;
        // put returns the previous value, so m_77762_ is called only when the stored value
        // actually changes. Setting the same value again does nothing further.
        if (!v.equals(m.put(k, v))) m_77762_();
        return true;
    }

    public void remove(UUID player, String key) {
        Map<String, String> m = values.get(player);
        if (m != null && m.remove(normalize(key)) != null) {
            // Dropping emptied player maps keeps everyone and m_7176_ from carrying empty entries.
            if (m.isEmpty()) values.remove(player);
            m_77762_();
        }
    }

    /** Everyone's value for a key. */
    public Map<UUID, String> everyone(String key) {
        String k = normalize(key);
        Map<UUID, String> out = new HashMap<>();
        // Scans every player. Only players that hold the key appear in the result.
        values.forEach((uuid, m) -> {
            String v = m.get(k);
            if (v != null) out.put(uuid, v);
        });
        return out;
    }

    public Map<String, String> all(UUID player) {
        Map<String, String> m = values.get(player);
        // The returned map is a read-only view of the live map, not a copy. It is an empty
        // immutable map when the player has no keys.
        return m == null ? Map.of() : Collections.unmodifiableMap(m);
    }

    private static String normalize(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        values.forEach((uuid, m) -> {
            CompoundTag p = new CompoundTag();
            m.forEach(p::m_128359_);
            players.m_128365_(uuid.toString(), p);
        });
        tag.m_128365_("players", players);
        return tag;
    }

    private static PlayerState load(CompoundTag tag) {
        PlayerState s = new PlayerState();
        CompoundTag players = tag.m_128469_("players");
        for (String id : players.m_128431_()) {
            UUID uuid;
            try {
                uuid = UUID.fromString(id);
            } catch (IllegalArgumentException e) {
                continue;
            }
            CompoundTag p = players.m_128469_(id);
            Map<String, String> m = new LinkedHashMap<>();
            // Keys are read back as saved, with no normalizing and no quota or length checks.
            for (String k : p.m_128431_()) m.put(k, p.m_128461_(k));
            if (!m.isEmpty()) s.values.put(uuid, m);
        }
        return s;
    }
}
