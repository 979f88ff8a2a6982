package com.dorsalin.advancedinteractions.data;

import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side store of all hologram definitions of a level, kept as saved data rather than as block
 * entities. Indexed by stable UUID id and by optional public alias.
 */
public class HologramSavedData extends SavedData {

    private final Map<UUID, HologramDef> holos = new LinkedHashMap<>();
    private final Map<String, UUID> aliasIndex = new HashMap<>();

    public static HologramSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                HologramSavedData::load,
                HologramSavedData::new,
                "advancedinteractions_holograms");
    }

    public static HologramSavedData load(CompoundTag tag) {
        HologramSavedData d = new HologramSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("holos", 10);
        for (int i = 0; i < list.size(); i++) {
            HologramDef def = HologramDef.load(list.m_128728_(i));
            d.holos.put(def.id, def);
            if (def.alias != null && !def.alias.isEmpty()) d.aliasIndex.put(def.alias.toLowerCase(Locale.ROOT), def.id);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (HologramDef d : holos.values()) list.add(d.save());
        tag.m_128365_("holos", list);
        return tag;
    }

    public Collection<HologramDef> all() { return holos.values(); }

    public HologramDef byId(UUID id) { return holos.get(id); }

    public HologramDef byAlias(String alias) {
        UUID id = aliasIndex.get(alias.toLowerCase(Locale.ROOT));
        return id == null ? null : holos.get(id);
    }

    public void put(HologramDef def) {
        if (def.id == null) def.id = UUID.randomUUID();
        UUID old = def.id;
        holos.put(old, def);
        // Rebuild the alias index entry for this holo.
        aliasIndex.values().removeIf(old::equals);
        if (def.alias != null && !def.alias.isEmpty()) aliasIndex.put(def.alias.toLowerCase(Locale.ROOT), def.id);
        m_77762_();
    }

    /** True when {@code alias} names a hologram other than {@code except} — the rename/rebind guard. */
    public boolean isAliasTaken(String alias, UUID except) {
        if (alias == null || alias.isEmpty()) return false;
        UUID owner = aliasIndex.get(alias.toLowerCase(Locale.ROOT));
        return owner != null && !owner.equals(except) && holos.containsKey(owner);
    }

    /** Rename a hologram's alias in place; false if {@code from} is unknown or {@code to} is taken. */
    public boolean rename(String from, String to) {
        HologramDef d = byAlias(from);
        if (d == null || isAliasTaken(to, d.id)) return false;
        if (from != null) aliasIndex.remove(from.toLowerCase(Locale.ROOT));
        d.alias = to;
        if (to != null && !to.isEmpty()) aliasIndex.put(to.toLowerCase(Locale.ROOT), d.id);
        m_77762_();
        return true;
    }

    /** Remove by alias; false if it didn't exist. */
    public boolean deleteByAlias(String alias) {
        HologramDef d = byAlias(alias);
        if (d == null) return false;
        aliasIndex.remove(alias.toLowerCase(Locale.ROOT));
        holos.remove(d.id);
        m_77762_();
        return true;
    }

    /** Remove by id; false if it didn't exist. */
    public boolean deleteById(UUID id) {
        HologramDef d = holos.remove(id);
        if (d == null) return false;
        if (d.alias != null) aliasIndex.remove(d.alias.toLowerCase(Locale.ROOT));
        m_77762_();
        return true;
    }

    public void remove(UUID id) {
        HologramDef d = holos.remove(id);
        if (d != null && d.alias != null) aliasIndex.remove(d.alias.toLowerCase(Locale.ROOT));
        m_77762_();
    }

    /**
     * A hologram's world location is not always stable (an {@code ENTITY}-anchored hologram moves
     * with its anchor player), so this queries by the position it's anchored to — the live player
     * position, when that player can be looked up.
     */
    public HologramDef nearestTo(ServerLevel lvl, Vec3 pos, double maxDist) {
        HologramDef best = null;
        double bd = maxDist * maxDist;
        for (HologramDef d : holos.values()) {
            double px, py, pz;
            if (d.anchor == HologramDef.AnchorType.ENTITY) {
                px = d.x; py = d.y; pz = d.z;
                if (d.anchorEntity != null && lvl.m_7654_() != null) {
                    ServerPlayer anchor = lvl.m_7654_().m_6846_().m_11259_(d.anchorEntity);
                    if (anchor != null) {
                        if (anchor.m_284548_() != lvl) continue;
                        px = anchor.m_20185_(); py = anchor.m_20186_(); pz = anchor.m_20189_();
                    }
                }
            } else {
                if (d.dim != lvl.m_46472_()) continue;
                px = d.x; py = d.y; pz = d.z;
            }
            double ds = (px - pos.f_82479_) * (px - pos.f_82479_) + (py - pos.f_82480_) * (py - pos.f_82480_)
                    + (pz - pos.f_82481_) * (pz - pos.f_82481_);
            if (ds < bd) { bd = ds; best = d; }
        }
        return best;
    }

    /** A hologram together with the level that owns it. */
    public record Located(ServerLevel level, HologramSavedData data, HologramDef def) {}

    /**
     * Resolve a hologram by id across ALL levels (there is one {@link HologramSavedData} per level).
     * Returns null if no level has that id.
     */
    public static Located findAnywhere(MinecraftServer server, UUID id) {
        if (server == null || id == null) return null;
        for (ServerLevel l : server.m_129785_()) {
            HologramSavedData d = get(l);
            HologramDef def = d.byId(id);
            if (def != null) return new Located(l, d, def);
        }
        return null;
    }

    /** Every hologram in every loaded level. */
    public static List<Located> allEverywhere(MinecraftServer server) {
        List<Located> out = new ArrayList<>();
        if (server == null) return out;
        for (ServerLevel l : server.m_129785_()) {
            HologramSavedData d = get(l);
            for (HologramDef def : d.all()) out.add(new Located(l, d, def));
        }
        return out;
    }
}
