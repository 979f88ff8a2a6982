/*
 * Answers a client's request to refresh placeholder values for a list of hologram ids. The queued
 * task looks up each hologram in the sender's level, or through findAnywhere, and skips ones that
 * are private to another entity or in another dim. For each remaining hologram it builds a
 * per-viewer snapshot through C2S_RequestSync and resolves that snapshot's server tokens. All
 * resolved values go back in one S2C_PlaceholderValues packet. A structural fingerprint of each
 * snapshot is kept per player in a static map, and a changed fingerprint also sends
 * S2C_ForceResync.
 */
package com.dorsalin.advancedinteractions.network.c2s;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.network.s2c.S2C_ForceResync;
import com.dorsalin.advancedinteractions.network.s2c.S2C_PlaceholderValues;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class C2S_RequestPlaceholderRefresh {

    /**
     * Ids to refresh; never null, because the constructor turns null into an empty list, though
     * single entries may be null and are skipped by handle.
     */
    private final List<UUID> holoIds;

    /* Last snapshot signature per hologram per player */
    private static final Map<UUID, Map<UUID, Integer>> LAST_SNAPSHOT_SIG = new ConcurrentHashMap<>();

    public C2S_RequestPlaceholderRefresh(List<UUID> holoIds) {
        this.holoIds = holoIds == null ? List.of() : holoIds;
    }

    /**
     * Writes the id count and then each id in order, the layout decode reads back.
     */
    public static void encode(C2S_RequestPlaceholderRefresh pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.holoIds.size());
        for (UUID id : pkt.holoIds) buf.m_130077_(id);
    }

    public static C2S_RequestPlaceholderRefresh decode(FriendlyByteBuf buf) {
        // At most 256 ids are read per packet whatever count arrives; for a count of 1000, n is
        // 256.
        int n = Math.min(256, buf.m_130242_());
        List<UUID> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.m_130259_());
        return new C2S_RequestPlaceholderRefresh(ids);
    }

    public static void handle(C2S_RequestPlaceholderRefresh pkt, PacketContext ctx) {
        ServerPlayer sp = ctx.sender();
        if (sp == null) return;

        // All level access happens in the enqueued task; sp was checked for null before enqueueing
        // and is captured by the task.
        ctx.enqueue(() -> {
            try {
                ServerLevel lvl = sp.m_284548_();
                HologramSavedData data = HologramSavedData.get(lvl);
                if (data == null) return;

                Map<String, Map<String, String>> values = new HashMap<>();
                boolean structureChanged = false;
                // Fingerprints are keyed first by the sender's m_20148_ id, then by hologram id;
                // the inner map is created on the player's first request.
                Map<UUID, Integer> byHolo = LAST_SNAPSHOT_SIG.computeIfAbsent(sp.m_20148_(), k -> new ConcurrentHashMap<>());

                for (UUID id : pkt.holoIds) {
                    if (id == null) continue;

                    HologramDef src = data.byId(id);
                    if (src == null) {
                        // A hologram missing from this level's data is looked up with
                        // findAnywhere; an id found nowhere is skipped without any reply.
                        HologramSavedData.Located loc = HologramSavedData.findAnywhere(lvl.m_7654_(), id);
                        if (loc == null) continue;
                        src = loc.def();
                    }

                    // Safety: entity-private enforcement
                    if (src.privateToEntity && src.anchorEntity != null && !src.anchorEntity.equals(sp.m_20148_())) continue;

                    // The snapshot, not src, is what gets fingerprinted and resolved, so
                    // per-viewer preparation affects both; a null snapshot or a snapshot with a
                    // null id skips the hologram.
                    HologramDef snap = C2S_RequestSync.prepareForViewer(src, sp, lvl);
                    if (snap == null || snap.id == null) continue;

                    // Dimension safety: allow only same-dim holos.
                    if (snap.dim != null && !snap.dim.equals(lvl.m_46472_())) {
                        continue;
                    }

                    int sig = snapshotSig(snap);
                    // The new fingerprint replaces the old one before the comparison, and the
                    // first sighting has no previous value, so a first request never forces a
                    // resync.
                    Integer prev = byHolo.put(snap.id, sig);
                    if (prev != null && prev != sig) structureChanged = true;

                    Map<String, String> inner = C2S_RequestSync.resolveServerTokens(snap, sp, lvl);
                    // Values are keyed by the hologram id as a string; a hologram with no resolved
                    // tokens adds no entry, but its fingerprint was still stored above.
                    if (!inner.isEmpty()) values.put(snap.id.toString(), inner);
                }

                // Nothing is sent when no hologram resolved any token.
                if (!values.isEmpty()) {
                    NetworkHandler.sendTo(sp, new S2C_PlaceholderValues(values));
                }

                // Only if part of the snapshot actually changed do we force a resync
                if (structureChanged) {
                    // The resync goes out after the values packet, and at most once per request
                    // however many holograms changed.
                    NetworkHandler.sendTo(sp, new S2C_ForceResync());
                }
            } catch (Throwable ignored) {
                // Server-thread safety: never allow an exception here to escalate.
            }
        });
    }

    /* Helpers */

    private static Set<String> collectTokens(HologramDef d) {
        Set<String> out = new HashSet<>();
        if (d == null) return out;

        if (d.lines != null) {
            for (String s : d.lines) out.addAll(Placeholders.extractCanonicalTokens(s));
        }
        if (d.buttons != null) {
            for (HologramDef.ButtonDef b : d.buttons) out.addAll(Placeholders.extractCanonicalTokens(b.label));
        }
        if (d.apps != null) {
            for (String s : d.apps) out.addAll(Placeholders.extractCanonicalTokens(s));
        }

        if (d.widgets != null) {
            for (PanelWidget w : d.widgets) {
                if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
            }
        }
        if (d.menus != null) {
            for (List<PanelWidget> page : d.menus.values()) {
                if (page == null) continue;
                for (PanelWidget w : page) {
                    if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                    else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
                }
            }
        }

        return out;
    }

    private static int snapshotSig(HologramDef d) {
        // Include basic fields, list sizes and widget structure so layout changes invalidate.
        int h = 1;
        h = 31 * h + Objects.hashCode(d.alias);
        h = 31 * h + Boolean.hashCode(d.privateToEntity);
        h = 31 * h + Objects.hashCode(d.dim);
        h = 31 * h + Float.floatToIntBits(d.scale);
        h = 31 * h + Double.hashCode(d.range);
        h = 31 * h + Integer.hashCode(d.rows);
        h = 31 * h + Integer.hashCode(d.cols);
        h = 31 * h + Integer.hashCode((d.lines     == null) ? 0 : d.lines.size());
        h = 31 * h + Integer.hashCode((d.buttons   == null) ? 0 : d.buttons.size());
        h = 31 * h + Integer.hashCode((d.apps      == null) ? 0 : d.apps.size());
        h = 31 * h + Integer.hashCode((d.widgets   == null) ? 0 : d.widgets.size());
        // Stable-ish fingerprint of panel widgets: hash the serialized widget tags.
        if (d.widgets != null) {
            for (PanelWidget w : d.widgets) {
                if (w == null) continue;
                // Each widget saves itself into a fresh tag; null widgets add no tag hash but are
                // still counted in the widgets size term above.
                net.minecraft.nbt.CompoundTag wt = new net.minecraft.nbt.CompoundTag();
                w.saveTo(wt);
                h = 31 * h + wt.hashCode();
            }
        }
        // Only the ui.disabled meta entry takes part, so other meta keys never change the
        // signature, and a null meta hashes like a missing key.
        h = 31 * h + Objects.hashCode(d.meta == null ? null : d.meta.get("ui.disabled"));
        return h;
    }

    /** Call on player logout/dimension change if you want to reset snapshot caches. */
    public static void clearPlayerCache(UUID playerId) {
        // After removal, the next refresh stores fresh fingerprints without any comparison, so no
        // resync follows from it.
        if (playerId == null) return;
        LAST_SNAPSHOT_SIG.remove(playerId);
    }
}
