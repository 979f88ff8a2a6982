package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.compat.Mc;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HoloEditState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HoloViewState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.s2c.S2C_ForceResync;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class HologramCommands {


    // ===== view copy/switch/clear/set =====

    private static int viewCopy(CommandContext<CommandSourceStack> ctx, String fromRaw, String toRaw) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String from = (fromRaw == null ? "" : fromRaw).toLowerCase(Locale.ROOT).trim();
        String to = (toRaw == null ? "" : toRaw).toLowerCase(Locale.ROOT).trim();
        if (to.isEmpty() || to.equals("public") || to.equals("main")) {
            src.m_81352_(Component.m_237113_("Target view must be non-public."));
            return 0;
        }
        if (def.views == null) def.views = new HashMap<>();
        if (def.views.containsKey(to)) { src.m_81352_(Component.m_237113_("Target view already exists: " + to)); return 0; }

        List<PanelWidget> srcWidgets = (from.equals("public") || from.equals("main")) ? def.widgets : def.views.get(from);
        if (srcWidgets == null) { src.m_81352_(Component.m_237113_("No such source view: " + from)); return 0; }

        def.views.put(to, HologramDef.deepCopyWidgets(srcWidgets));

        // copy nested pages
        if (def.viewPages != null && def.viewPages.containsKey(from)) {
            List<List<PanelWidget>> copied = new ArrayList<>();
            for (List<PanelWidget> pg : def.viewPages.get(from)) {
                copied.add(HologramDef.deepCopyWidgets(pg));
            }
            def.viewPages.put(to, copied);
        }
        // copy lock
        HologramDef.PageLock srcLock = def.getViewLock(from);
        if (srcLock != null && !srcLock.isEmpty()) {
            def.setViewLock(to, srcLock);
        }

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Copied view '" + from + "' -> '" + to + "'")), false);
        return 1;
    }

    private static int viewSwitch(CommandContext<CommandSourceStack> ctx, String viewRaw) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_230896_();
        if (p == null) { src.m_81352_(Component.m_237113_("Player only (previews are per player).")); return 0; }
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty() || vid.equals("clear")) {
            HoloViewState.clearPreview(p, def);
            src.m_288197_(Mc.lazy(Component.m_237113_("Preview view cleared.")), false);
        } else {
            if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
                src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
            }
            HoloViewState.setPreview(p, def, vid);
            src.m_288197_(Mc.lazy(Component.m_237113_("Preview view set to: " + vid)), false);
        }
        // push sync + force resync
        C2S_RequestSync.serverPushForPlayer(p);
        NetworkHandler.sendTo(p, new S2C_ForceResync());
        return 1;
    }

    private static int viewSetPerm(CommandContext<CommandSourceStack> ctx, String viewRaw, String node) {
        return viewSet(ctx, viewRaw, node, null);
    }
    private static int viewSetOp(CommandContext<CommandSourceStack> ctx, String viewRaw, int op) {
        return viewSet(ctx, viewRaw, null, op);
    }
    private static int viewSetClear(CommandContext<CommandSourceStack> ctx, String viewRaw) {
        return viewSet(ctx, viewRaw, "", -1);
    }
    private static int viewSetAuto(CommandContext<CommandSourceStack> ctx, String viewRaw, String valueRaw) {
        String v = valueRaw == null ? "" : valueRaw.trim();
        Pattern pat = Pattern.compile("(?i)\\.op\\s*:\\s*(\\d)");
        Matcher m = pat.matcher(v);
        if (m.find()) {
            try {
                int op = Integer.parseInt(m.group(1));
                return viewSetOp(ctx, viewRaw, op);
            } catch (Exception ignored) { }
        }
        return viewSetPerm(ctx, viewRaw, v);
    }

    private static int viewSet(CommandContext<CommandSourceStack> ctx, String viewRaw, String perm, Integer op) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty()) vid = "public";
        if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
            src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
        }
        if (vid.equals("public")) {
            src.m_81352_(Component.m_237113_("Public view is always accessible (no lock)."));
            return 0;
        }

        HologramDef.PageLock lock = def.getViewLock(vid);
        if (perm != null) lock.perm = perm;
        if (op != null) lock.opLevel = op;
        def.setViewLock(vid, lock);

        data.put(def);
        data.m_77762_();
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("View lock updated for '" + vid + "'")), false);
        return 1;
    }

    // page -> view binding
    private static int viewPageBind(CommandContext<CommandSourceStack> ctx, int page1, String viewRaw) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, page1 - 1);
        if (idx0 >= def.pageCount()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        String vid = (viewRaw == null ? "" : viewRaw).toLowerCase(Locale.ROOT).trim();
        if (vid.isEmpty()) {
            def.setPageViewBinding(idx0, "");
            src.m_288197_(Mc.lazy(Component.m_237113_("Cleared page->view binding for page " + page1)), false);
        } else {
            if (!(vid.equals("public") || (def.views != null && def.views.containsKey(vid)))) {
                src.m_81352_(Component.m_237113_("No such view: " + vid)); return 0;
            }
            def.setPageViewBinding(idx0, vid);
            src.m_288197_(Mc.lazy(Component.m_237113_("Bound page " + page1 + " to view '" + vid + "'")), false);
        }
        data.put(def); data.m_77762_(); broadcast(lvl, data);
        return 1;
    }

    private static int viewPageList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        src.m_288197_(Mc.lazy(Component.m_237113_("Page->view bindings for '" + def.alias + "':")), false);
        boolean any = false;
        for (int i = 0; i < def.pageCount(); i++) {
            String v = def.getPageViewBinding(i);
            if (v != null && !v.isBlank()) { any = true;
                src.m_288197_(Mc.lazy(Component.m_237113_(" - page " + (i + 1) + " -> " + v)), false);
            }
        }
        if (!any) src.m_288197_(Mc.lazy(Component.m_237113_("(none)")), false);
        return 1;
    }


    // ===== page commands =====

    private static int pageList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        int count = def.pageCount();
        src.m_288197_(Mc.lazy(Component.m_237113_("Pages for '" + def.alias + "' (" + count + "):")), false);
        for (int i = 0; i < count; i++) {
            String title = def.pageTitle(i);
            if (title == null || title.isBlank()) title = (i == 0) ? "Main" : ("Page " + (i + 1));
            String cur = (editTarget(def, p).page() == i) ? " §a[editing]§r" : "";
            // lock hint
            String lock = "";
            var pl = def.getPageLock(i);
            if (pl != null && !pl.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(" §e[locked");
                if (pl.perm != null && !pl.perm.isBlank()) sb.append(" perm=").append(pl.perm);
                if (pl.opLevel >= 0) sb.append(" op=").append(pl.opLevel);
                sb.append("]§r");
                lock = sb.toString();
            }
            src.m_288197_(Mc.lazy(Component.m_237113_(" - " + (i+1) + ": " + title + cur + lock)), false);
        }
        return 1;
    }

    private static int pageAdd(CommandContext<CommandSourceStack> ctx, int pageNumber1, String title) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int insert = Math.max(0, Math.min(def.pages.size(), pageNumber1 - 1 - 1));

        def.shiftLocksInsert(insert + 1);
        def.shiftPageViewInsert(insert + 1);
        def.viewPagesInsert(insert);
        def.pages.add(insert, new ArrayList<>());
        if (def.pageTitles == null) def.pageTitles = new ArrayList<>();
        while (def.pageTitles.size() < insert) def.pageTitles.add("");
        def.pageTitles.add(insert, (title == null ? "" : title));
        while (def.pageTitles.size() > def.pages.size()) def.pageTitles.remove(def.pageTitles.size() - 1);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Added page " + pageNumber1 + ": " + (title == null ? "" : title))), false);
        return 1;
    }

    private static int pageDelete(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        if (pageNumber1 <= 1) { src.m_81352_(Component.m_237113_("Cannot delete page 1 (Main).")); return 0; }

        int idx = pageNumber1 - 1 - 1;
        if (idx < 0 || idx >= def.pages.size()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        // shift metadata
        def.shiftLocksRemove(pageNumber1 - 1);
        def.shiftPageViewRemove(pageNumber1 - 1);
        def.viewPagesRemove(idx);

        def.pages.remove(idx);
        if (def.pageTitles != null && idx < def.pageTitles.size()) def.pageTitles.remove(idx);
        int max0 = def.pageCount() - 1;
        if (def.currentPage > max0) def.currentPage = max0;

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Deleted page " + pageNumber1)), false);
        return 1;
    }

    private static int pageEdit(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, pageNumber1 - 1);
        int max = def.pageCount();
        if (idx0 >= max) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        HoloEditState.setPage(p, def, idx0);
        data.put(def);
        HoloPageState.set(p, def, idx0);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        src.m_288197_(Mc.lazy(Component.m_237113_("Editing page " + pageNumber1 + " (" + def.pageTitle(idx0) + ")")), false);
        return 1;
    }

    private static int pageSwitchTo(CommandContext<CommandSourceStack> ctx, int pageNumber1) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        if (p == null) { src.m_81352_(Component.m_237113_("Player only (page state is per player).")); return 0; }
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }

        int idx0 = Math.max(0, pageNumber1 - 1);
        int max = def.pageCount();
        if (idx0 >= max) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        HoloPageState.set(p, def, idx0);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        src.m_288197_(Mc.lazy(Component.m_237113_("Switched to page " + pageNumber1 + " (" + def.pageTitle(idx0) + ")")), false);
        return 1;
    }

    private static int pageMove(CommandContext<CommandSourceStack> ctx, int from1, int to1) {
        CommandSourceStack src = ctx.getSource();
        src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        if (from1 <= 1 || to1 <= 1) { src.m_81352_(Component.m_237113_("Can only move extra pages (2+).")); return 0; }
        int from = from1 - 1 - 1;
        int to = to1 - 1 - 1;
        if (from < 0 || from >= def.pages.size() || to < 0 || to >= def.pages.size()) {
            src.m_81352_(Component.m_237113_("Page out of range.")); return 0;
        }
        List<PanelWidget> page = def.pages.remove(from);
        def.pages.add(to, page);

        // move metadata aligned
        def.moveLock(from1 - 1, to1 - 1);
        def.movePageView(from1 - 1, to1 - 1);
        def.viewPagesMove(from, to);

        // titles
        if (def.pageTitles == null) def.pageTitles = new ArrayList<>();
        while (def.pageTitles.size() < def.pages.size()) def.pageTitles.add("");
        String t = def.pageTitles.remove(from);
        def.pageTitles.add(to, t);

        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Moved page " + from1 + " -> " + to1)), false);
        return 1;
    }

    // page lock permission
    private static int pageLockPerm(CommandContext<CommandSourceStack> ctx, int pageNumber1, String perm) {
        CommandSourceStack src = ctx.getSource();
        var p = src.m_230896_();
        ServerLevel lvl = src.m_81372_();
        HologramSavedData data = HologramSavedData.get(lvl);
        HologramDef def = resolve(StringArgumentType.getString(ctx, "target"), src, lvl, data);
        if (def == null) { src.m_81352_(Component.m_237113_("Target not found.")); return 0; }
        int idx0 = Math.max(0, pageNumber1 - 1);
        if (idx0 >= def.pageCount()) { src.m_81352_(Component.m_237113_("Page does not exist.")); return 0; }

        HologramDef.PageLock lock = def.getPageLock(idx0);
        if (lock == null) lock = new HologramDef.PageLock();
        lock.perm = (perm == null ? "" : perm.trim());
        def.setPageLock(idx0, lock);
        data.put(def);
        broadcast(lvl, data);
        src.m_288197_(Mc.lazy(Component.m_237113_("Page " + pageNumber1 + " lock perm set to: " + lock.perm)), false);
        if (p != null) C2S_RequestSync.syncOne(p, def);
        return 1;
    }

}
