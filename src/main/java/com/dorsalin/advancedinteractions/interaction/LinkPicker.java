package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.Ownership;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.editor.PlayerEditing;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Click flow for linking a hologram to a block: start a pick, then right-click
 * the block (or left-click to cancel).
 *
 * <p>A block can also be found by kind alone with {@link #nearest}.
 */
public final class LinkPicker {
    private LinkPicker() {}

    /**
     * until is an absolute wall-clock deadline in milliseconds.
     */
    private record Pending(UUID holo, String name, long until) {}

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    private static final long PICK_MS = 30_000;

    /** Start waiting for the player's next block. */
    public static void start(ServerPlayer p, HologramDef def, String name) {
        // A new pick replaces any pick already pending for this player.
        PENDING.put(p.m_20148_(), new Pending(def.id, name, System.currentTimeMillis() + PICK_MS));
        p.m_5661_(Component.m_237113_(
                "Right-click the block to link as '" + name + "' (30s). Left-click to cancel.")
                .m_130940_(ChatFormatting.AQUA), false);
    }

    public static boolean picking(UUID player) {
        return PENDING.containsKey(player);
    }

    /** @return true when the click was consumed as part of a pick. */
    public static boolean onRightClick(ServerPlayer sp, ServerLevel level, BlockPos pos) {
        // Removed before any check, so each pick consumes exactly one right-click, even when it
        // has expired or the link fails.
        Pending pick = PENDING.remove(sp.m_20148_());
        if (pick == null) return false;
        // The tick sweep runs only about once a second, so an expired pick can still be here.
        if (System.currentTimeMillis() > pick.until()) {
            msg(sp, "Linking timed out; try again.", false);
            return true;
        }
        String err = link(sp, pick.holo(), pick.name(), level, pos.m_7949_());
        if (err != null) msg(sp, err, false);
        return true;
    }

    /** A left-click cancels a pending pick; returns true when one was cancelled. */
    public static boolean onLeftClick(ServerPlayer sp) {
        if (PENDING.remove(sp.m_20148_()) == null) return false;
        msg(sp, "Linking cancelled.", false);
        return true;
    }

    public static void onTick(MinecraftServer server) {
        // Sweeps every 20th tick and skips the work when nothing is pending.
        if (++ticks % 20 != 0 || PENDING.isEmpty()) return;
        long now = System.currentTimeMillis();
        PENDING.entrySet().removeIf(en -> {
            if (now <= en.getValue().until()) return false;
            // The player may have left. The entry is dropped anyway, just without a message.
            ServerPlayer p = server.m_6846_().m_11259_(en.getKey());
            if (p != null) msg(p, "Linking timed out.", false);
            return true;
        });
    }

    private static int ticks;

    public static void clearPlayer(UUID player) {
        PENDING.remove(player);
    }

    /**
     * Save a link from a hologram to a block. Returns a human-readable failure,
     * or null on success.
     */
    public static String link(ServerPlayer p, UUID holoId, String name, ServerLevel level, BlockPos pos) {
        var loc = HologramSavedData.findAnywhere(p.m_20194_(), holoId);
        if (loc == null) return "That hologram no longer exists.";
        HologramDef def = loc.def();

        // Staff skip the ownership, distance and block-permission checks below.
        boolean staff = EditorService.canEdit(p);
        if (!staff) {
            if (!PlayerEditing.mayEdit(p, def)) return "You can only link blocks to your own holograms.";
            // Staff can point a link at anything, anywhere. Players get distance and ownership rules.
            double max = AIConfig.get(AIConfig.PLAYER_MAX_LINK_DISTANCE, 6.0);
            // The block must be in the hologram's dimension and within max + 0.5 blocks of it.
            // With the default of 6, that allows up to 6.5 blocks.
            if (!level.m_46472_().equals(def.dim)
                    || Math.sqrt(pos.m_203198_(def.x, def.y, def.z)) > max + 0.5) {
                return "That block is too far from the hologram (max " + max + " blocks).";
            }
            // The specific reason is not passed on to the player.
            if (Ownership.placeProblem(p, level, pos) != null) return "You can't link to that block.";
        }

        // Link names are unique ignoring case, so relinking a name replaces the old target.
        def.links.removeIf(l -> l.name().equalsIgnoreCase(name));
        def.links.add(new HologramDef.BlockLink(name, level.m_46472_(), pos));
        loc.data().m_77762_();
        // Every client gets the updated definitions after the change.
        C2S_RequestSync.serverPushAll(p.m_20194_());
        ActionLog.log(p, def, "", "link " + name + " " + pos.m_123344_(), "ok");

        String what = level.m_8055_(pos).m_60734_().m_49954_().getString();
        msg(p, "Linked '" + name + "' to the " + what + " at "
                + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ".", true);
        return null;
    }

    /**
     * Pick the closest block of a given kind near a point.
     *
     * <p><b>Kinds:</b> <code>container</code>, <code>chest</code> (storage
     * only, furnaces excluded), <code>furnace</code>, <code>sign</code>,
     * <code>shop</code> (block entities carrying the "luminshop" persistent data),
     * or anything else for any block entity.
     */
    public static BlockPos nearest(ServerLevel level, double x, double y, double z, String kind, int radius) {
        // A null kind means "any", which falls to the match-everything case.
        String k = kind == null ? "any" : kind.toLowerCase(Locale.ROOT);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;

        // Scans a cube of side 2*radius + 1. Radius 8 means 17^3 = 4913 positions, so cost grows
        // with the cube of the radius.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            // Skip unloaded chunks so the search never loads them.
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;
            if (!matches(be, k)) continue;
            // Squared distance is enough for comparison. Because the test is strict, the first
            // position found wins a tie.
            double d = pos.m_203198_(x, y, z);
            if (d < bestD) {
                bestD = d;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    private static boolean matches(BlockEntity be, String kind) {
        boolean container = be instanceof Container || Platform.get().itemSlots(be) != null;
        return switch (kind) {
            // "container" and "chest" run the same test.
            case "container", "chest" -> container && !(be instanceof AbstractFurnaceBlockEntity);
            case "furnace" -> be instanceof AbstractFurnaceBlockEntity;
            case "sign" -> be instanceof SignBlockEntity;
            // A shop needs only the persistent-data marker, not item slots.
            case "shop" -> Platform.get().persistentDataHas(be, "luminshop");
            // Any other kind matches every block entity.
            default -> true;
        };
    }

    private static void msg(ServerPlayer p, String s, boolean ok) {
        p.m_5661_(Component.m_237113_(s).m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED), false);
    }
}
