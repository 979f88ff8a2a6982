package com.dorsalin.advancedinteractions.client;

import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestPlaceholderRefresh;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side auto-sync controller.
 * - Hologram set: a full sync is requested on the first tick, on dimension change,
 *   after moving 32 blocks, and every {@link #FULL_SYNC_PERIOD_TICKS} ticks while
 *   holograms are visible.
 * - Placeholders: every {@link #PLACEHOLDER_REFRESH_TICKS} ticks the client asks the
 *   server to refresh the {@link #MAX_HOLOS_PER_REFRESH} nearest visible holograms.
 */
public final class ClientAutoSync {

    // = 10 ticks
    private static final int PLACEHOLDER_REFRESH_TICKS = 10;

    // Caps the size of each refresh request
    private static final int MAX_HOLOS_PER_REFRESH = 64;

    private static int tickCounter = 0;

    /**
     * NaN means no full sync has been sent yet, which makes the first tick where f_91074_ and
     * f_91073_ are both non-null request one.
     */
    private static double lastSyncX = Double.NaN, lastSyncY = Double.NaN, lastSyncZ = Double.NaN;
    private static String lastDim = "";
    /**
     * Kept squared so it can be compared with the squared offset without a square root: 32 blocks
     * gives 1024.
     */
    private static final double FULL_SYNC_MOVE_SQ = 32.0 * 32.0;
    private static final int FULL_SYNC_PERIOD_TICKS = 400; // 20s
    private static int ticksSinceFullSync = FULL_SYNC_PERIOD_TICKS;

    /** Call once per client tick. */
    public static void onClientTick() {
        Minecraft mc = Minecraft.m_91087_();

        // Neither counter advances while either is null, so the refresh cadence resumes where it
        // stopped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        tickCounter++;
        ticksSinceFullSync++;

        // Nearest visible holograms first
        if (tickCounter % PLACEHOLDER_REFRESH_TICKS == 0) {
            List<ClientHologram> visible = new ArrayList<>(HologramClientManager.visibleNow(HologramClientManager.GLOBAL_RENDER_CAP_SQ));
            visible.sort(Comparator.comparingDouble(h -> h.resolvePos(mc).m_82557_(mc.f_91074_.m_20182_())));

            List<UUID> ids = new ArrayList<>();
            for (ClientHologram h : visible) {
                // Null holograms or ids are skipped and do not count toward the 64 cap.
                if (h == null || h.id() == null) continue;
                ids.add(h.id());
                if (ids.size() >= MAX_HOLOS_PER_REFRESH) break;
            }

            if (!ids.isEmpty()) {
                NetworkHandler.sendToServer(new C2S_RequestPlaceholderRefresh(ids));
            }
        }

        // Full resync on dimension change, large movement, or periodically
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();
        double x = mc.f_91074_.m_20185_(), y = mc.f_91074_.m_20186_(), z = mc.f_91074_.m_20189_();
        boolean need = Double.isNaN(lastSyncX) || !dim.equals(lastDim);
        if (!need) {
            double dx = x - lastSyncX, dy = y - lastSyncY, dz = z - lastSyncZ;
            if (dx * dx + dy * dy + dz * dz >= FULL_SYNC_MOVE_SQ) {
                need = true;
            }
        }
        // The periodic sync waits for something to be visible, so after a long empty stretch the
        // first visible hologram triggers a sync on that tick.
        if (!need && ticksSinceFullSync >= FULL_SYNC_PERIOD_TICKS) {
            if (!HologramClientManager.visibleNow(HologramClientManager.GLOBAL_RENDER_CAP_SQ).isEmpty()) {
                need = true;
            }
        }
        if (need) {
            // Position and dimension are stored only when a sync is sent, so movement is measured
            // from the last full sync rather than from the last tick.
            lastSyncX = x;
            lastSyncY = y;
            lastSyncZ = z;
            lastDim = dim;
            ticksSinceFullSync = 0;
            NetworkHandler.sendToServer(new C2S_RequestSync());
        }

        // limiting overflow
        if (tickCounter > 1_000_000) tickCounter = 0;
    }
}
