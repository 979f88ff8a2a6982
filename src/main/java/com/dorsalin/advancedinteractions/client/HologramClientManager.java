/*
 * Keeps two id-keyed concurrent maps of client holograms: an active set fed by upsert, remove and
 * replaceAll, and a separate preview set. visibleNow merges both, with previews winning on shared
 * ids, then filters by each hologram's own visibility check, its dimension and its distance from
 * the eye. raycast runs over that visible set with the fixed 512-block cap and picks the hologram
 * whose click box the segment enters first, using the slab test in intersectSegmentAABB.
 */
package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.hologram.ClientHologram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Concurrent container for client-side hologram definitions. */
public class HologramClientManager {
    public static final double GLOBAL_RENDER_CAP = 512.0;
    /**
     * Squared so callers compare it against squared distances without taking roots: 512 * 512 =
     * 262144.
     */
    public static final double GLOBAL_RENDER_CAP_SQ = GLOBAL_RENDER_CAP * GLOBAL_RENDER_CAP;

    private static final Map<UUID, ClientHologram> ACTIVE = new ConcurrentHashMap<>();
    private static final Map<UUID, ClientHologram> PREVIEW = new ConcurrentHashMap<>();

    public static void upsert(ClientHologram h) {
        // h and its id must be non-null, since ConcurrentHashMap rejects null keys and values; a
        // later definition with the same id overwrites the earlier one.
        ACTIVE.put(h.id(), h);
    }

    public static void remove(UUID id) {
        ACTIVE.remove(id);
    }

    public static void clear() {
        // Only the active set is cleared; previews stay until clearPreview removes them.
        ACTIVE.clear();
    }

    /** Replaces the full set. */
    public static void replaceAll(Collection<ClientHologram> defs) {
        // Clearing and refilling are separate steps, so a concurrent visibleNow may see a partial
        // set; previews are not affected.
        ACTIVE.clear();
        for (ClientHologram h : defs) upsert(h);
    }

    /** Preview holograms, kept apart from the active set and shown alongside it. */
    public static void setPreview(ClientHologram h) {
        // Null holograms or ids are ignored here, unlike in upsert.
        if (h != null && h.id() != null) PREVIEW.put(h.id(), h);
    }

    public static void clearPreview(UUID id) {
        if (id != null) PREVIEW.remove(id);
    }

    /**
     * Holograms visible to the local player right now: filtered by visibility
     * conditions and dimension, and within both the per-hologram range and the
     * given squared cap, measured from the eye.
     */
    public static Collection<ClientHologram> visibleNow(double rangeSqCap) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return List.of();
        Vec3 eye = mc.f_91074_.m_20299_(1.0f);
        List<ClientHologram> res = new ArrayList<>();
        // Copying into a HashMap gives a snapshot, so updates made during the loop do not affect
        // this pass.
        Map<UUID, ClientHologram> shown = new HashMap<>(ACTIVE);
        shown.putAll(PREVIEW); // a preview replaces an active hologram with the same id
        for (ClientHologram h : shown.values()) {
            if (!h.visibleForLocalPlayer(mc)) continue;
            // A null dimension lets the hologram show in any dimension.
            if (h.dim() != null && !mc.f_91073_.m_46472_().equals(h.dim())) continue;
            Vec3 p = h.resolvePos(mc);
            double dsq = p.m_82557_(eye);
            // The limit is the smaller of the hologram's own range squared and the cap: range 16
            // against cap 262144 gives 256, so a hologram 17 blocks away (289) is skipped.
            if (dsq > Math.min(h.range() * h.range(), rangeSqCap)) continue;
            res.add(h);
        }
        return res;
    }

    /** Nearest visible hologram whose click bounds the segment hits, or empty. */
    public static Optional<ClientHologram> raycast(Vec3 from, Vec3 to) {
        Minecraft mc = Minecraft.m_91087_();
        ClientHologram best = null;
        // Acts as infinity, because any hit's t lies in [0, 1].
        double bestT = 1e9;
        for (ClientHologram h : visibleNow(GLOBAL_RENDER_CAP_SQ)) {
            // The position is resolved again here instead of reusing the one computed in
            // visibleNow.
            Vec3 p = h.resolvePos(mc);
            AABB box = h.clickBoundsAt(p);
            double t = intersectSegmentAABB(from, to, box);
            if (!Double.isNaN(t) && t < bestT) {
                bestT = t;
                best = h;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Returns the segment parameter t of the entry point, or NaN if it misses. */
    public static double intersectSegmentAABB(Vec3 from, Vec3 to, AABB b) {
        // t runs from 0 at from to 1 at to; each axis narrows [tmin, tmax] to the part of the
        // segment inside that axis's slab.
        double tmin = 0, tmax = 1;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        // A near-zero component means the segment runs parallel to this slab, so it can only hit
        // if the start already lies inside it; this also avoids dividing by zero.
        if (Math.abs(dx) < 1e-8) {
            if (from.f_82479_ < b.f_82288_ || from.f_82479_ > b.f_82291_) return Double.NaN;
        } else {
            double ood = 1 / dx;
            // Example: from x=0, to x=10 and a box spanning x 2 to 4 give dx=10, t1=0.2 and
            // t2=0.4, shrinking the interval to [0.2, 0.4].
            double t1 = (b.f_82288_ - from.f_82479_) * ood, t2 = (b.f_82291_ - from.f_82479_) * ood;
            // A negative direction reverses entry and exit; the swap keeps t1 as the entry.
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            // An empty interval means the slabs seen so far do not overlap anywhere along the
            // segment.
            if (tmin > tmax) return Double.NaN;
        }
        // Same slab test as for x, applied to y.
        if (Math.abs(dy) < 1e-8) {
            if (from.f_82480_ < b.f_82289_ || from.f_82480_ > b.f_82292_) return Double.NaN;
        } else {
            double ood = 1 / dy;
            double t1 = (b.f_82289_ - from.f_82480_) * ood, t2 = (b.f_82292_ - from.f_82480_) * ood;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return Double.NaN;
        }
        // Same slab test again, applied to z.
        if (Math.abs(dz) < 1e-8) {
            if (from.f_82481_ < b.f_82290_ || from.f_82481_ > b.f_82293_) return Double.NaN;
        } else {
            double ood = 1 / dz;
            double t1 = (b.f_82290_ - from.f_82481_) * ood, t2 = (b.f_82293_ - from.f_82481_) * ood;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return Double.NaN;
        }
        // tmin is the entry point; it stays 0 when from already lies inside the box.
        return tmin;
    }
}
