package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side proximity triggers. Every 10 ticks, walks holograms that define
 * proximity metadata ({@link #META_RADIUS}) and diffs which online players sit
 * within range, firing the {@code enter}/{@code leave} action scripts on the
 * in/out transition.
 *
 * <p>State and cooldowns live in server memory keyed by {@link HologramDef#id};
 * a def.id that disappears simply falls out of the tracked set.
 *
 * <p>The radius is capped at 128 blocks.
 */
public final class ProximityTracker {
    private ProximityTracker() {}

    /** Meta keys in HologramDef.meta that configure proximity behavior. */
    public static final String META_RADIUS  = "proximity.radius";
    public static final String META_ENTER   = "proximity.enter";
    public static final String META_LEAVE   = "proximity.leave";
    public static final String META_COOLDOWN = "proximity.cooldown";

    private static final int CHECK_EVERY_TICKS = 10;

    private static final Map<UUID, Set<UUID>> INSIDE = new HashMap<>();
    /** Last enter moment per "hologramId|playerId" so an enter cooldown actually holds. */
    private static final Map<String, Long> LAST_ENTER = new HashMap<>();
    private static int ticks;

    public static void onServerTick() {
        if (++ticks % CHECK_EVERY_TICKS != 0) return;

        MinecraftServer server = Platform.get().server();
        if (server == null) return;

        Set<UUID> active = new HashSet<>();
        for (ServerLevel stored : server.m_129785_()) {
            for (HologramDef def : new ArrayList<>(HologramSavedData.get(stored).all())) {
                double r = parse(def.meta.get(META_RADIUS));
                if (r <= 0 || def.id == null) continue;
                active.add(def.id);
                check(server, stored, def, Math.min(r, 128.0));
            }
        }
        // Drop state for holograms that were removed or stopped using proximity.
        INSIDE.keySet().retainAll(active);
        // LAST_ENTER only matters for cooldowns; a runaway shouldn't grow it forever.
        if (LAST_ENTER.size() > 8192) LAST_ENTER.clear();
    }

    private static void check(MinecraftServer server, ServerLevel stored,
                              HologramDef def, double radius) {
        C2S_RequestSync.Anchor anchor =
            C2S_RequestSync.effectiveAnchor(def, server, stored);
        ServerLevel level = anchor.dim() == null
            ? stored : server.m_129880_(anchor.dim());
        if (level == null) return;

        Set<UUID> before = INSIDE.getOrDefault(def.id, Set.of());
        Set<UUID> now    = new HashSet<>();
        double r2 = radius * radius;

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            // Per-viewer records stay player-gated, even with proximity on them.
            if (def.privateToEntity && def.anchorEntity != null
                && !def.anchorEntity.equals(p.m_20148_())) continue;
            if (p.m_20182_().m_82557_(anchor.pos()) <= r2) now.add(p.m_20148_());
        }

        String enter = def.meta.get(META_ENTER);
        String leave = def.meta.get(META_LEAVE);
        long tick = server.m_129921_();
        long cooldownTicks = (long) (parse(def.meta.get(META_COOLDOWN)) * 20);

        // Walked in.
        for (UUID id : now) {
            if (before.contains(id)) continue;
            if (enter == null || enter.isBlank()) continue;

            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;

            String key = def.id + "|" + id;
            Long last = LAST_ENTER.get(key);
            if (cooldownTicks > 0 && last != null && tick - last < cooldownTicks) continue;

            // Give the entering player their own viewer-local snapshot before acting.
            HologramDef snap = C2S_RequestSync.prepareForViewer(def, p, level);
            if (snap == null) continue;
            LAST_ENTER.put(key, tick);
            ActionRunner.run(p, level, def, snap, enter);
        }
        // Walked out.
        for (UUID id : before) {
            if (now.contains(id)) continue;
            if (leave == null || leave.isBlank()) continue;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            ActionRunner.run(p, p.m_284548_(), def, null, leave);
        }
        INSIDE.put(def.id, now);
    }

    private static double parse(String s) {
        if (s == null || s.isBlank()) return 0.0;
        try { return Double.parseDouble(s.trim()); }
        catch (NumberFormatException e) { return 0.0; }
    }
}
