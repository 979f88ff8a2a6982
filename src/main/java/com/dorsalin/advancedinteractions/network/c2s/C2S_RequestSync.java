/*
 * Handles a client's request for a hologram resync and holds the server-side code that builds
 * per-player hologram snapshots. Each push path ends in pushFull or syncOne. Both call
 * prepareForViewer to build a filtered copy of each stored definition, send the copies in one
 * S2C_SyncHolograms packet, then send the server-resolved placeholder values for those same
 * copies. prepareForViewer reads per-player page, menu and view state from HoloPageState,
 * HoloMenuState and HoloViewState, and it can write a corrected page index back. canAccessView,
 * page access and widget filters decide what each viewer sees. The only mutable state kept in this
 * class is the default owner token.
 */
package com.dorsalin.advancedinteractions.network.c2s;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HoloViewState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.PerfStats;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.network.s2c.S2C_PlaceholderValues;
import com.dorsalin.advancedinteractions.network.s2c.S2C_PlayerPlaceholders;
import com.dorsalin.advancedinteractions.network.s2c.S2C_SyncHolograms;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.util.ConditionEval;
import com.dorsalin.advancedinteractions.util.PermUtil;
import com.dorsalin.advancedinteractions.util.QueryParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class C2S_RequestSync {
    // Пакет без данных, поэтому поля не нужны
    public static C2S_RequestSync decode(FriendlyByteBuf buf) { return new C2S_RequestSync(); }
    public static void encode(C2S_RequestSync pkt, FriendlyByteBuf buf) { /* empty */ }

    /**
     * A packet with no sender is dropped. The player is captured first, and the whole push is
     * handed to ctx.enqueue instead of running inside the decode path.
     */
    public static void handle(C2S_RequestSync pkt, PacketContext ctx) {
        ServerPlayer sp = ctx.sender();
        if (sp == null) return;
        ctx.enqueue(() -> pushFull(sp));
    }

    /** Публичный вход: полный пуш голограмм для игрока. */
    public static void serverPushForPlayer(ServerPlayer sp) {
        if (sp == null) return;
        // Runs the full push immediately in the caller's thread, with no enqueue step.
        pushFull(sp);
    }

    /** Публичный вход: полный пуш каждому игроку уровня. */
    public static void serverPushNearby(ServerLevel lvl, HologramSavedData data) {
        if (lvl == null) return;
        // The loop walks a copy of the list returned by the level, so sending packets cannot
        // disturb the iteration even if the underlying list changes meanwhile.
        for (ServerPlayer sp : new ArrayList<>(lvl.m_6907_())) {
            if (sp == null) continue;
            pushFull(sp);
        }
    }

    /** Публичный вход: пуш всем (общий пересинк). */
    public static void serverPushAll(MinecraftServer server) {
        if (server == null) return;
        // Walks a copy of the server's player list, for the same reason as the per-level push.
        for (ServerPlayer sp : new ArrayList<>(server.m_6846_().m_11314_())) {
            pushFull(sp);
        }
    }

    /** Смарт-синк: частичный пуш ОДНОЙ голограммы для игрока. */
    public static void syncOne(ServerPlayer sp, HologramDef src) {
        // Sends one hologram with the partial flag set. Unlike pushFull, it skips the distance
        // test, does not clear view state and does not send global placeholders.
        if (sp == null || src == null) return;
        ServerLevel lvl = sp.m_284548_();
        HologramDef snap = prepareForViewer(src, sp, lvl);
        if (snap == null) return;
        // фильтр по измерению и приватности
        if (!isVisibleTo(snap, sp)) return;
        sendSnapshots(sp, List.of(snap), true);
    }

    /** Полный пуш (collect nearby + send + global placeholders). */
    private static void pushFull(ServerPlayer sp) {
        // The order matters here. Snapshots are built first, so any forced view still applies to
        // this round. Only then does clearNotInRange drop view state for holograms outside the set
        // just collected.
        List<HologramDef> out = collectNearbyFor(sp);
        java.util.Set<java.util.UUID> inRange = new java.util.HashSet<>();
        for (HologramDef d : out) inRange.add(d.id);
        com.dorsalin.advancedinteractions.hologram.HoloViewState.clearNotInRange(sp, inRange);
        sendSnapshots(sp, out, false);
        // Global placeholders go last, after the hologram and per-hologram placeholder packets.
        sendGlobalPlaceholders(sp);
    }

    /**
     * Резолвит {@code econ.player.balance} для игрока и шлёт его
     * через {@link S2C_PlayerPlaceholders}.
     */
    public static void sendGlobalPlaceholders(ServerPlayer sp) {
        if (sp == null) return;
        // Если провайдер "econ" не зарегистрирован вообще — не шлём пустышки.
        if (Placeholders.get("econ").isEmpty()) return;
        try {
            // The context passes a null hologram, because the balance belongs to the player and
            // not to any panel. A null result is sent as an empty string.
            String bal = Placeholders.resolveToken("econ.player.balance",
                new Placeholders.PHContext(sp.m_284548_(), sp, null));
            NetworkHandler.sendTo(sp, new S2C_PlayerPlaceholders(bal == null ? "" : bal));
        } catch (Throwable ignored) {
            // если провайдер сломан — пропускаем
        }
    }

    // ─────────────────────── внутренности ───────────────────────

    /**
     * Default-owner токен, задаётся через {@link #setDefaultOwnerToken(String)}.
     * По умолчанию не задан.
     */
    private static volatile String defaultOwnerToken = null;

    /**
     * Задать / изменить default-owner-токен: токен, по которому
     * {@code view.owner.*}-сравнение резолвит "владельца". Пустая строка или
     * null — сбросить.
     *
     * Если токен не задан (см. {@link #defaultOwnerToken()}), проверяется,
     * зарегистрирован ли {@code estate}-провайдер; если да — используется
     * {@code estate.property.ownerId}.
     */
    public static void setDefaultOwnerToken(String token) {
        // Blank or null input clears the token; anything else is stored trimmed, so " estate.x "
        // becomes "estate.x".
        defaultOwnerToken = (token == null || token.isBlank()) ? null : token.trim();
    }

    /**
     * Resolution order is an explicit token first, then the estate provider's owner id if that
     * provider is registered, otherwise null. With null, the owner view falls through to locks and
     * permission nodes in canAccessView.
     */
    private static String defaultOwnerToken() {
        String t = defaultOwnerToken;
        if (t != null) return t;
        // Auto-wire к estate: если провайдер зарегистрирован, default = его property.ownerId.
        return Placeholders.get("estate").isPresent()
            ? "estate.property.ownerId"
            : null;
    }

    /** Собрать список голограмм в dim игрока с учётом per-viewer обработки. */
    public static List<HologramDef> collectNearbyFor(ServerPlayer sp) {
        // A null player gets an empty list rather than an exception.
        List<HologramDef> out = new ArrayList<>();
        if (sp == null) return out;
        ServerLevel lvl = sp.m_284548_();
        MinecraftServer server = lvl.m_7654_();
        double px = sp.m_20185_(), py = sp.m_20186_(), pz = sp.m_20189_();

        // Scans holograms stored in every level, not only the viewer's level, so that
        // entity-anchored holograms can follow their anchor player across dimensions.
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(server)) {
            HologramDef d = loc.def();
            if (d == null || d.id == null) continue;
            boolean entityAnchored = d.anchor == HologramDef.AnchorType.ENTITY && d.anchorEntity != null;
            // A hologram that is not entity-anchored must be stored in the viewer's own level. An
            // entity-anchored one may be stored anywhere and is judged by where its anchor
            // currently is.
            if (!entityAnchored) {
                if (loc.level() != lvl) continue;
            }
            Anchor a = effectiveAnchor(d, server, loc.level());
            // Фильтр dim по эффективному якорю.
            if (a.dim() != null && !a.dim().equals(lvl.m_46472_())) continue;
            // privateToEntity / per-viewer видимость: голограмма видима только владельцу
            if (d.privateToEntity && d.anchorEntity != null && !d.anchorEntity.equals(sp.m_20148_())) {
                continue;
            }
            // Радиус: d.range, если задан, иначе 64.
            double r = d.range > 0 ? d.range : 64;
            // Радиус отправки: range + 16, но не меньше 128.
            double max = Math.max(128, r + 16);
            double dx = a.pos().f_82479_ - px, dy = a.pos().f_82480_ - py, dz = a.pos().f_82481_ - pz;
            // Compares squared distances, which avoids a square root; the test uses the effective
            // anchor position, not the stored x/y/z.
            if (dx * dx + dy * dy + dz * dz > max * max) continue;

            // prepareForViewer returns null for hidden holograms when the viewer cannot edit them,
            // so those are dropped here.
            HologramDef snap = prepareForViewer(d, sp, lvl);
            if (snap == null) continue;
            out.add(snap);
        }
        return out;
    }

    /**
     * The hologram packet is sent even when snaps is empty. A placeholder packet follows only when
     * at least one snapshot produced tokens, and snapshots with no server tokens are left out of
     * its map.
     */
    private static void sendSnapshots(ServerPlayer sp, List<HologramDef> snaps, boolean partial) {
        // Шлём их одним пакетом.
        NetworkHandler.sendTo(sp, new S2C_SyncHolograms(snaps, partial));

        // Пред-резолв серверных placeholder-токенов для отправленных снимков.
        Level lvl = sp.m_284548_();
        Map<String, Map<String, String>> values = new HashMap<>();
        for (HologramDef d : snaps) {
            if (d == null || d.id == null) continue;
            // Tokens are collected from the snapshot, not the source, so only content that
            // survived per-viewer filtering is resolved.
            Map<String, String> inner = resolveServerTokens(d, sp, lvl);
            // The outer map is keyed by the hologram UUID as a string and the inner map by
            // canonical token.
            if (!inner.isEmpty()) values.put(d.id.toString(), inner);
        }
        if (!values.isEmpty()) {
            NetworkHandler.sendTo(sp, new S2C_PlaceholderValues(values));
        }
    }

    /**
     * Общий расчет значений серверных placeholder-токенов для одной голограммы.
     * Резолвит через {@link PerfStats#resolve} и записывает время выполнения.
     */
    public static Map<String, String> resolveServerTokens(HologramDef snap, ServerPlayer sp, Level lvl) {
        Placeholders.PHContext ph = new Placeholders.PHContext(lvl, sp, snap);
        Map<String, String> inner = new HashMap<>();
        long t0 = System.nanoTime();
        // A null player is allowed; the viewer key passed to PerfStats is then null.
        UUID viewer = sp == null ? null : sp.m_20148_();
        for (String canon : collectTokens(snap)) {
            if (canon == null || canon.isEmpty()) continue;
            // client-only провайдеры пропускаем — они резолвятся на клиенте.
            if (isClientOnly(canon)) continue;
            // PerfStats.resolve receives the token, viewer and hologram id together with a
            // supplier that does the real resolution. A null result is stored as an empty string,
            // so the client still gets the key.
            String v = PerfStats.resolve(canon, viewer, snap.id, () -> Placeholders.resolveToken(canon, ph));
            inner.put(canon, v == null ? "" : v);
        }
        // The measured time covers the whole token loop, and the recorded count is the number of
        // values put in the map.
        PerfStats.record(snap.id, snap.alias, System.nanoTime() - t0, inner.size());
        return inner;
    }

    private static boolean isVisibleTo(HologramDef snap, ServerPlayer sp) {
        // A snapshot with no dimension counts as visible in any dimension.
        if (snap.dim != null && !snap.dim.equals(sp.m_284548_().m_46472_())) return false;
        if (snap.privateToEntity && snap.anchorEntity != null
                && !snap.anchorEntity.equals(sp.m_20148_())) return false;
        return true;
    }

    /** Эффективная точка якоря: для ENTITY — текущая позиция игрока-якоря, иначе x/y/z из DEF. */
    public record Anchor(net.minecraft.world.phys.Vec3 pos, ResourceKey<Level> dim) {}

    /**
     * For an ENTITY anchor whose player is currently found by the server lookup, returns that
     * player's live position and dimension. Otherwise returns the stored x/y/z, with the
     * definition's dimension or, failing that, the dimension of storedIn, which may still be null.
     */
    public static Anchor effectiveAnchor(HologramDef d, MinecraftServer server, ServerLevel storedIn) {
        if (d.anchor == HologramDef.AnchorType.ENTITY && d.anchorEntity != null && server != null) {
            net.minecraft.server.level.ServerPlayer anchor = server.m_6846_().m_11259_(d.anchorEntity);
            if (anchor != null) {
                return new Anchor(anchor.m_20182_(), anchor.m_284548_().m_46472_());
            }
        }
        // если dim в DEF не задан и storedIn передан — берём его dim.
        ResourceKey<Level> dim = d.dim != null ? d.dim : (storedIn == null ? null : storedIn.m_46472_());
        return new Anchor(new net.minecraft.world.phys.Vec3(d.x, d.y, d.z), dim);
    }

    /**
     * Снимок голограммы для конкретного игрока.
     *
     * <ol>
     *   <li>Скрытая голограмма для игрока без права редактирования — null.</li>
     *   <li>Иначе: берём {@code pages} (если заданы), иначе {@code widgets}.</li>
     *   <li>Берём сохраненную для игрока страницу ({@link HoloPageState}) или первую доступную.</li>
     *   <li>Открытое меню ({@link HoloMenuState}) заменяет виджеты страницы; затем добавляются
     *       overlay-виджеты и виджеты фильтруются по правам и условиям.</li>
     * </ol>
     */
    public static HologramDef prepareForViewer(HologramDef src, ServerPlayer sp, Level lvl) {
        if (src == null) return null;
        // hidden-флаг — голограмма недоступна никому,
        // кроме тех, кто может её редактировать.
        if (src.hidden && (sp == null || !com.dorsalin.advancedinteractions.editor.EditorService.canEdit(sp))) {
            return null;
        }
        // 0) Overlay-view, доступные игроку.
        List<String> overlayViews = selectOverlayViewsForPlayer(src, sp, lvl);

        // 1) Страницы или одностраничный список виджетов.
        List<PanelWidget> baseWidgets;
        // Defaults for a single-page hologram: page 0, one page, and page 0 as the only accessible
        // page.
        int pageIdx = 0;
        int totalPages = 1;
        java.util.Set<Integer> accessiblePages = java.util.Set.of(0);
        if (src.pages == null || src.pages.isEmpty()) {
            baseWidgets = src.widgets;
        } else {
            // The accessible set is never empty, because computeAccessiblePagesForViewer falls
            // back to page 0. Sorting it makes acc.get(0) the lowest accessible page.
            List<Integer> acc = new ArrayList<>(computeAccessiblePagesForViewer(src, sp, lvl, overlayViews));
            java.util.Collections.sort(acc);
            // totalPages counts accessible pages, not all pages, and this is what hideNav is based
            // on later.
            totalPages = acc.size();
            accessiblePages = new java.util.HashSet<>(acc);

            int requested = HoloPageState.get(sp, src);
            // For example, with accessible pages {3, 1} and a saved page of 2, acc is [1, 3] and
            // pageIdx becomes 1. That value is written back, so later navigation starts from a
            // page the player can actually see.
            pageIdx = acc.contains(requested) ? requested : acc.get(0);
            if (pageIdx != requested) {
                // Sync the saved state so nav-buttons reflect correct "current page".
                HoloPageState.set(sp, src, pageIdx);
            }
            baseWidgets = src.widgetsForPage(pageIdx);
        }

        // Открытое игроком меню переопределяет основную страницу.
        String openMenu = HoloMenuState.get(sp, src);
        // A null result means no menu is open, and the page widgets stay in place; a non-null list
        // replaces them entirely.
        List<PanelWidget> menuWidgets = src.widgetsForMenu(openMenu);
        if (menuWidgets != null) baseWidgets = menuWidgets;

        // 3.1) Build widget list with overlay containing widget buckets (view ∈ overlayViews).
        List<PanelWidget> widgets = new ArrayList<>();

        // Активные view: public + overlay.
        java.util.Set<String> activeViews = new java.util.HashSet<>();
        // The public view is always active. Overlay ids are lowercased and trimmed, so later
        // comparisons against activeViews expect lowercase names.
        activeViews.add("public");
        if (overlayViews != null) {
            for (String v : overlayViews) {
                if (v == null) continue;
                String low = v.toLowerCase(java.util.Locale.ROOT).trim();
                if (!low.isEmpty()) activeViews.add(low);
            }
        }


        // Legacy label/button как виджеты добавляются ТОЛЬКО при отсутствии панели.
        widgets.addAll(legacyWidgets(src));
        if (baseWidgets != null) widgets.addAll(baseWidgets);

        // Дополнительные виджеты overlay-view для текущей страницы.
        if (overlayViews != null && src.views != null) {
            for (String v : overlayViews) {
                if (v == null) continue;
                String low = v.toLowerCase(java.util.Locale.ROOT).trim();
                // public and main are skipped because their widgets are already the base widgets;
                // only real overlay views add per-page extras.
                if (low.isEmpty() || low.equals("public") || low.equals("main")) continue;
                List<PanelWidget> extra = src.viewWidgetsForPage(low, pageIdx);
                if (extra != null && !extra.isEmpty()) widgets.addAll(extra);
            }
        }

        // Виджеты неактивных view, у которых widgetShowToViews включает активный view.
        if (src.widgetShowToViews != null && !src.widgetShowToViews.isEmpty() && src.views != null) {
            // Active views are checked with public first and the rest in alphabetical order. When
            // a widget could be promoted by several active views, it is added once, the first time
            // it matches.
            List<String> order = new ArrayList<>(activeViews);
            order.remove("public");
            java.util.Collections.sort(order);
            order.add(0, "public");

            // Seeded with ids already in the list, so a promoted widget never duplicates one that
            // is already present.
            java.util.Set<String> added = new java.util.HashSet<>();
            for (PanelWidget w0 : widgets) {
                if (w0 != null && w0.id() != null) added.add(w0.id());
            }

            for (String activeView : order) {
                if (activeView == null || activeView.isBlank()) continue;
                for (Map.Entry<String, List<PanelWidget>> e : src.views.entrySet()) {
                    String sourceView = e.getKey();
                    if (sourceView == null) continue;
                    String sourceLow = sourceView.toLowerCase(java.util.Locale.ROOT).trim();
                    // Views that are themselves active are skipped, because their widgets came in
                    // through the normal paths.
                    if (activeViews.contains(sourceLow)) continue;
                    List<PanelWidget> list = e.getValue();
                    if (list == null || list.isEmpty()) continue;
                    for (PanelWidget w : list) {
                        if (w == null) continue;
                        String wid = w.id();
                        if (wid == null || wid.isBlank()) continue;
                        Set<String> showTo = src.widgetShowToViews.get(wid);
                        // showTo is matched against lowercase active view names, so entries in
                        // widgetShowToViews must be lowercase to match.
                        if (showTo == null || showTo.isEmpty() || !showTo.contains(activeView)) continue;
                        if (added.contains(wid)) continue;
                        widgets.add(w);
                        added.add(wid);
                    }
                }
            }
        }

        // 2) Клон голограммы без изменения исходника.
        HologramDef d = new HologramDef();
        d.id = src.id;
        d.alias = src.alias;
        d.privateToEntity = src.privateToEntity;
        d.dim = src.dim;
        d.billboard = src.billboard;
        d.fixedYawDeg = src.fixedYawDeg;
        d.anchor = src.anchor;
        d.anchorEntity = src.anchorEntity;
        d.x = src.x; d.y = src.y; d.z = src.z;
        d.offX = src.offX;
        d.offY = src.offY;
        d.offZ = src.offZ;
        d.scale = src.scale;
        d.range = src.range;
        d.boxWidth = src.boxWidth;
        d.boxHeight = src.boxHeight;
        d.rows = src.rows;
        d.cols = src.cols;
        d.panelStyle = src.panelStyle;
        d.templateId = src.templateId;
        d.binding = src.binding;

        // Копируем ссылки, владельца и блокировку.
        d.links = src.links == null ? new ArrayList<>() : new ArrayList<>(src.links);
        d.owner = src.owner;
        d.locked = src.locked;

        // Запекаем в копию эффективные координаты и dim якоря
        // (для ENTITY-якоря онлайн-игрока — его текущая позиция).
        MinecraftServer server = sp != null ? sp.m_20194_() : (lvl == null ? null : lvl.m_7654_());
        if (server != null) {
            // Passes lvl as the storage level only when it is a ServerLevel; otherwise a
            // definition without a dimension keeps none.
            Anchor a = effectiveAnchor(src, server, lvl instanceof ServerLevel sl ? sl : null);
            d.x = a.pos().f_82479_; d.y = a.pos().f_82480_; d.z = a.pos().f_82481_;
            if (a.dim() != null) d.dim = a.dim();
        }

        // Shallow copies: the lists are new, but their elements are the same objects as in src.
        if (src.lines != null) d.lines = new ArrayList<>(src.lines);
        if (src.buttons != null) d.buttons = new ArrayList<>(src.buttons);
        if (src.apps != null) d.apps = new ArrayList<>(src.apps);

        // Финальный список: фильтруем виджеты по правам, view, условиям и правилам.
        d.widgets = new ArrayList<>();
        // ID отключённых виджетов передаются клиенту в meta "ui.disabled" через запятую.
        StringBuilder disabled = new StringBuilder();

        if (widgets != null) {
            // Если доступна только одна страница,
            // скрываем prev/page_set/next кнопки.
            boolean hideNav = totalPages < 2;

            // Checks run in a fixed order: visibility permission, view rules, condition, toggle,
            // unusable rule, then navigation. The first check that fails drops the widget.
            for (PanelWidget w : widgets) {
                if (w == null) continue;
                if (!canViewWidget(sp, w)) continue;
                // Фильтр по widgetOnlyView / viewHiddenWidgets для активных view.
                if (!isWidgetVisibleForViews(src, w, overlayViews)) continue;
                // Widget-level condition gate.
                if (!ConditionEval.test(w.condition(), src, sp, lvl)) continue;
                // Виджеты, скрытые переключателем для этого игрока.
                if (!WidgetRules.visibleByToggle(sp, src, w)) continue;
                // Виджеты, которые правила скрывают как неиспользуемые.
                if (WidgetRules.hiddenAsUnusable(sp, src, w, lvl)) continue;
                // navigation-button gating. Buttons with action_id
                // "advholo:page_*" get hidden when the holo has < 2 accessible pages;
                // page_set buttons are hidden when their target page is not accessible.
                if (w instanceof ButtonWidget bw) {
                    String aid = bw.actionId();
                    if (aid != null) {
                        String low = aid.toLowerCase(java.util.Locale.ROOT);
                        if (low.startsWith("advholo:page_")) {
                            if (hideNav) continue;
                            // For example, "advholo:page_set?page=3" targets 1-based page 3, which
                            // is index 2, and the button is kept only if index 2 is accessible. A
                            // target of 0 or below clamps to index 0, and a target that cannot be
                            // parsed keeps the button.
                            if (low.startsWith("advholo:page_set")) {
                                Integer target = parsePageSetTarget(aid);
                                if (target != null) {
                                    int idx0 = Math.max(0, target.intValue() - 1);
                                    if (!accessiblePages.contains(idx0)) continue;
                                }
                            }
                        }
                    }
                }
                // Кликабельные, но отключённые для игрока виджеты помечаются в ui.disabled.
                if (ClickSettings.isClickable(w) && WidgetRules.isDisabled(sp, src, w, lvl)) {
                    if (disabled.length() > 0) disabled.append(',');
                    disabled.append(w.id());
                }
                d.widgets.add(w);
            }
        }

        // Метаданные исходника + ui.disabled и click.range.
        d.meta = new HashMap<>();
        // Source meta is copied first, so the computed ui.disabled and click.range entries
        // overwrite any stored values with the same keys.
        if (src.meta != null) d.meta.putAll(src.meta);
        if (disabled.length() > 0) d.meta.put("ui.disabled", disabled.toString());
        d.meta.put("click.range", Double.toString(WidgetRules.clickRange(src)));
        d.clickRange = src.clickRange;
        // clamp range к серверному потолку
        d.range = Math.min(d.range, AIConfig.maxViewDistance());
        return d;
    }

    /** Legacy lines/buttons как виджеты панели (только если панель не задана). */
    private static List<PanelWidget> legacyWidgets(HologramDef src) {
        List<PanelWidget> out = new ArrayList<>();
        boolean hasLegacy = (src.lines != null && !src.lines.isEmpty())
            || (src.buttons != null && !src.buttons.isEmpty());
        // Returns early, and empty, when there are neither lines nor buttons.
        if (!hasLegacy) return out;
        boolean hasPanel = (src.widgets != null && !src.widgets.isEmpty())
            || (src.pages != null && !src.pages.isEmpty())
            || (src.views != null && !src.views.isEmpty())
            || (src.menus != null && !src.menus.isEmpty());
        if (hasPanel) return out;  // если панель задана — legacy игнорируется
        // Text rows sit 11 apart and buttons 16 apart, starting at y = 2. For example, two lines
        // and one button give text at y 2 and 13 and the button at y 24.
        double y = 2;
        if (src.lines != null) {
            for (int i = 0; i < src.lines.size(); i++) {
                out.add(new TextWidget("legacy_line_" + i, 4, y, src.lines.get(i)==null? "" : src.lines.get(i)));
                y += 11;
            }
        }
        if (src.buttons != null) {
            for (int i = 0; i < src.buttons.size(); i++) {
                HologramDef.ButtonDef b = src.buttons.get(i);
                // A null button is skipped but still uses up its index, so ids can have gaps, for
                // example legacy_btn_0 then legacy_btn_2.
                if (b == null) continue;
                out.add(new ButtonWidget("legacy_btn_" + i, 4, y, b.id==null? "" : b.id, b.label==null? "" : b.label));
                y += 16;
            }
        }
        return out;
    }

    /** Может ли игрок активировать view голограммы. */
    public static boolean canAccessView(HologramDef d, String viewId, ServerPlayer sp, Level lvl) {
        // Blank ids, public and main are open to everyone, even with a null player; any other view
        // needs a player.
        if (viewId == null || viewId.isBlank()) return true;
        String v = viewId.toLowerCase(java.util.Locale.ROOT).trim();
        if (v.equals("public") || v.equals("main")) return true;
        if (sp == null) return false;

        // view.<id>.uuid — явный UUID зрителя.
        try {
            // The configured UUID is matched case-insensitively after trimming. Each source sits
            // in its own try block, so a failure in one falls through to the next.
            String explicit = d.meta == null ? null : d.meta.get("view." + v + ".uuid");
            if (explicit != null && !explicit.isBlank()) {
                if (sp.m_20148_().toString().equalsIgnoreCase(explicit.trim())) return true;
            }
        } catch (Exception ignored) {}

        // view.<id>.token — токен, который резолвится в UUID зрителя.
        try {
            // The token is resolved in this hologram's context and must produce exactly this
            // player's UUID.
            String token = d.meta == null ? null : d.meta.get("view." + v + ".token");
            if (token != null && !token.isBlank()) {
                Placeholders.PHContext ph = new Placeholders.PHContext(lvl, sp, d);
                String viewerId = Placeholders.resolveToken(token, ph);
                if (viewerId != null && !viewerId.isBlank()
                        && sp.m_20148_().toString().equalsIgnoreCase(viewerId.trim())) {
                    return true;
                }
            }
        } catch (Exception ignored) {}

        // owner: view.owner.uuid или токен владельца (по умолчанию defaultOwnerToken()).
        if (v.equals("owner")) {
            try {
                String explicit = d.meta == null ? null : d.meta.get("view.owner.uuid");
                if (explicit != null && !explicit.isBlank()
                        && sp.m_20148_().toString().equalsIgnoreCase(explicit.trim())) {
                    return true;
                }
            } catch (Exception ignored) {}

            try {
                String token = d.meta == null ? null : d.meta.get("view.owner.token");
                // With no per-hologram owner token, the owner view uses defaultOwnerToken(), which
                // may be null, and then this check is skipped.
                if (token == null || token.isBlank()) token = defaultOwnerToken();
                Placeholders.PHContext ph = new Placeholders.PHContext(lvl, sp, d);
                String ownerId = token == null ? null : Placeholders.resolveToken(token, ph);
                if (ownerId != null && !ownerId.isBlank()
                        && sp.m_20148_().toString().equalsIgnoreCase(ownerId.trim())) {
                    return true;
                }
            } catch (Exception ignored) {}
        }

        HologramDef.PageLock lock = null;
        // A thrown error while reading the lock is treated the same as having no lock.
        try { lock = d.getViewLock(v); } catch (Throwable ignored) {}
        String perm = lock == null ? null : lock.perm;
        // An opLevel of -1 means no operator level is required.
        int opLevel = lock == null ? -1 : lock.opLevel;

        // Fallback: view.<id>.perm и view.<id>.op / view.<id>.oplevel из meta.
        if ((perm == null || perm.isBlank()) && opLevel < 0 && d.meta != null) {
            try {
                String p = d.meta.get("view." + v + ".perm");
                if (p != null && !p.isBlank()) perm = p;
            } catch (Throwable ignored) {}
            try {
                String opStr = d.meta.get("view." + v + ".op");
                if (opStr == null) opStr = d.meta.get("view." + v + ".oplevel");
                if (opStr == null && v.equals("staff")) {
                    opStr = d.meta.get("view.staff.op");
                }
                if (opStr != null && !opStr.isBlank()) {
                    // A value that is not a number is ignored and leaves opLevel unchanged.
                    try { opLevel = Integer.parseInt(opStr.trim()); } catch (NumberFormatException ignore) {}
                }
            } catch (Throwable ignored) {}
        }

        // The level passed is capped at 4, so a configured 6 is checked as 4. Meeting it grants
        // access without any permission node.
        if (opLevel >= 0 && sp.m_20310_(Math.min(4, opLevel))) return true;

        // view.<v>.perm.extra — дополнительный узел прав.
        String permExtra = null;
        if (d.meta != null) {
            try {
                String pe = d.meta.get("view." + v + ".perm.extra");
                if (pe != null && !pe.isBlank()) permExtra = pe;
            } catch (Throwable ignored) {}
        }

        // If no explicit view-permission is set, default nodes are used:
        //   adv.holo.<alias>.view.<vid>
        //   adv.holo.view.admin + adv.holo.<alias>.view.admin   -> reserved "admin"
        if ((perm == null || perm.isBlank()) && (permExtra == null || permExtra.isBlank())) {
            String aliasToken = "unknown";
            try {
                String a = d.alias;
                // The alias is lowercased and each run of characters outside a-z, 0-9, underscore
                // and hyphen becomes one underscore. For example, "My Shop!" gives "my_shop_", so
                // a vip view checks "adv.holo.my_shop_.view.vip". A missing alias gives "unknown".
                if (a != null && !a.isBlank()) aliasToken = a.toLowerCase(java.util.Locale.ROOT)
                        .replaceAll("[^a-z0-9_\\-]+", "_");
            } catch (Throwable ignored) {}
            if ("admin".equals(v)) {
                // The admin view accepts either the global admin node or the per-alias admin node.
                perm = "adv.holo.view.admin";
                permExtra = "adv.holo." + aliasToken + ".view.admin";
            } else {
                perm = "adv.holo." + aliasToken + ".view." + v;
            }
        }

        // Both checks pass -1 as the op level, so only the permission nodes decide here.
        if (perm != null && !perm.isBlank() && PermUtil.check(sp, perm.trim(), -1)) return true;
        if (permExtra != null && !permExtra.isBlank() && PermUtil.check(sp, permExtra.trim(), -1)) return true;
        return false;
    }

    /** Per-player widget visPerm/visOp gate. */
    private static boolean canViewWidget(ServerPlayer sp, PanelWidget w) {
        // PermUtil.check gets the widget's own visibility permission and op level.
        if (w == null) return false;
        return PermUtil.check(sp, w.visPerm(), w.visOp());
    }

    /** Computes accessible pages for a multi-page hologram. */
    private static java.util.Set<Integer> computeAccessiblePagesForViewer(HologramDef src,
            ServerPlayer sp, Level lvl, List<String> overlayViews) {
        // A LinkedHashSet keeps the pages in ascending order of index.
        java.util.Set<Integer> out = new java.util.LinkedHashSet<>();
        // A missing hologram or player gets page 0 only.
        if (src == null || sp == null) { out.add(0); return out; }
        java.util.Set<String> activeViews = new java.util.HashSet<>();
        activeViews.add("public");
        if (overlayViews != null) {
            for (String v : overlayViews) {
                if (v == null) continue;
                String low = v.toLowerCase(java.util.Locale.ROOT).trim();
                if (!low.isEmpty()) activeViews.add(low);
            }
        }
        // The loop runs at least once, even when pageCount reports zero.
        int count = Math.max(1, src.pageCount());
        for (int i = 0; i < count; i++) {
            // A page bound to an active view is checked only against its page lock;
            // other pages go through canViewPage.
            String bound = src.getPageViewBinding(i);
            String b = bound == null ? "" : bound.toLowerCase(java.util.Locale.ROOT).trim();
            boolean viewBound = !b.isEmpty() && !b.equals("public") && !b.equals("main");
            // A page bound to an active overlay view is checked only against its own page lock,
            // with an empty lock letting it through. A page bound to an inactive view, or to no
            // view, goes through canViewPage.
            if (viewBound && activeViews.contains(b)) {
                HologramDef.PageLock lock = src.getPageLock(i);
                if (lock == null || lock.isEmpty() || PermUtil.check(sp, lock.perm, lock.opLevel)) {
                    out.add(i);
                }
                continue;
            }
            if (src.canViewPage(sp, i)) out.add(i);
        }
        // Falls back to page 0, so callers can always take the first element.
        if (out.isEmpty()) out.add(0);
        return out;
    }

    /**
     * Extract the target page number (1-based) from the page/p/i query parameter
     * of an action_id. Returns {@code null} if it is missing or not a number.
     */
    private static Integer parsePageSetTarget(String actionId) {
        if (actionId == null) return null;
        int q = actionId.indexOf('?');
        if (q < 0) return null;
        // For example, "advholo:page_set?foo=1&p=2" yields 2. A missing query string gives null.
        String qs = actionId.substring(q + 1);
        for (String part : QueryParams.split(qs)) {
            if (part == null || part.isEmpty()) continue;
            int eq = part.indexOf('=');
            // Parts with no '=', or starting with '=', are skipped.
            if (eq <= 0) continue;
            String k = part.substring(0, eq).trim().toLowerCase(java.util.Locale.ROOT);
            // Keys are matched case-insensitively. The first matching key decides, and if its
            // value is not a number the result is null even when a later key holds a valid one.
            if (k.equals("page") || k.equals("p") || k.equals("i")) {
                String v = part.substring(eq + 1).trim();
                try { return Integer.parseInt(v); } catch (NumberFormatException ignored) { return null; }
            }
        }
        return null;
    }

    /**
     * Возвращает список overlay view-id, доступных игроку: принудительно выбранный
     * ({@link HoloViewState}) либо все доступные пользовательские view, затем staff/owner/admin.
     */
    private static List<String> selectOverlayViewsForPlayer(HologramDef d, ServerPlayer sp, Level lvl) {
        List<String> out = new ArrayList<>();
        if (d == null || sp == null) return out;
        // A forced view replaces automatic selection completely. The result is just that view if
        // the hologram defines it, and the list is empty if the forced view is public, main or
        // unknown.
        String forced = HoloViewState.get(sp, d);
        if (forced != null && !forced.isBlank()) {
            String f = forced.toLowerCase(java.util.Locale.ROOT).trim();
            if (!f.isEmpty() && !f.equals("public") && !f.equals("main")) {
                if (d.views != null && d.views.containsKey(f)) out.add(f);
            }
            return out;
        }

        if (d.views != null && !d.views.isEmpty()) {
            // Collect custom overlay views first.
            List<String> keys = new ArrayList<>(d.views.keySet());
            // Custom views are checked in sorted key order, so the overlay order stays stable
            // between pushes.
            java.util.Collections.sort(keys);
            for (String v : keys) {
                if (v == null) continue;
                String low = v.toLowerCase(java.util.Locale.ROOT).trim();
                if (low.isEmpty() || low.equals("public") || low.equals("main")) continue;
                // Admin/owner/staff have their own selection logic below.
                if (low.equals("admin") || low.equals("owner") || low.equals("staff")) continue;
                if (canAccessView(d, low, sp, lvl)) out.add(low);
            }
            // Теперь в порядке staff/owner/admin проверяем зарезервированные view.
            String[] priority = new String[]{"staff", "owner", "admin"};
            // Reserved views are added after the custom ones, in the fixed order staff, owner,
            // admin, and only when the hologram defines them and the player has access.
            for (String v : priority) {
                if (d.views.containsKey(v) && canAccessView(d, v, sp, lvl)) out.add(v);
            }
        }
        return out;
    }

    /** Виден ли виджет для текущего набора overlay-view доступных viewer-у. */
    private static boolean isWidgetVisibleForViews(HologramDef src, PanelWidget w, List<String> overlayViews) {
        if (src == null || w == null) return true;
        String id = w.id();
        // A widget without an id cannot be matched by view rules and is always visible.
        if (id == null || id.isBlank()) return true;

        java.util.Set<String> active = new java.util.HashSet<>();
        active.add("public");
        if (overlayViews != null) {
            for (String v : overlayViews) {
                if (v == null) continue;
                String low = v.toLowerCase(java.util.Locale.ROOT).trim();
                if (!low.isEmpty()) active.add(low);
            }
        }

        // Explicit widgetOnlyView entry decides alone for that id.
        if (src.widgetOnlyView != null && !src.widgetOnlyView.isEmpty()) {
            String only = src.widgetOnlyView.get(id);
            if (only != null && !only.isBlank()) {
                // When a widgetOnlyView entry exists for this id, it alone decides: visible only
                // if that view is active, regardless of the hidden map.
                return active.contains(only.toLowerCase(java.util.Locale.ROOT).trim());
            }
        }

        // Legacy explicit hide map remains: hide if any active overlay marks this id hidden.
        if (src.viewHiddenWidgets != null && !src.viewHiddenWidgets.isEmpty() && !active.isEmpty()) {
            // Otherwise the widget is hidden if any active view, public included, lists its id as
            // hidden.
            for (String v : active) {
                Set<String> hidden = src.viewHiddenWidgets.get(v);
                if (hidden != null && hidden.contains(id)) return false;
            }
        }
        return true;
    }

    public static boolean isClientOnly(String canonical) {
        // Токены, которые резолвятся на клиенте.
        return Placeholders.isClientResolvable(canonical);
    }

    /**
     * Builds the set of canonical tokens the snapshot refers to; a Set removes tokens repeated
     * across lines and widgets.
     */
    public static Set<String> collectTokens(HologramDef d) {
        Set<String> out = new HashSet<>();
        if (d.lines != null) {
            for (String s : d.lines) out.addAll(Placeholders.extractCanonicalTokens(s));
        }
        if (d.buttons != null) {
            for (HologramDef.ButtonDef b : d.buttons) {
                if (b == null) continue;
                out.addAll(Placeholders.extractCanonicalTokens(b.label));
            }
        }
        if (d.widgets != null) {
            for (PanelWidget w : d.widgets) {
                com.dorsalin.advancedinteractions.panel.ClickSettings cs = w.interaction();
                // Tooltip text is scanned for tokens for every widget type that has click
                // settings.
                if (cs != null && !cs.tooltip.isBlank()) out.addAll(Placeholders.extractCanonicalTokens(cs.tooltip));
                if (w instanceof com.dorsalin.advancedinteractions.panel.InputWidget in) {
                    // Each input adds a token for its own value, built from "input." and the input
                    // name and then canonicalized, along with tokens in its label and bounds.
                    out.add(Placeholders.canonicalize("input."+in.name()));
                    out.addAll(Placeholders.extractCanonicalTokens(in.label()));
                    out.addAll(Placeholders.extractCanonicalTokens(in.min()));
                    out.addAll(Placeholders.extractCanonicalTokens(in.max()));
                }
                if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
                else if (w instanceof ChartWidget cw) out.add("chart.data:" + cw.id());
                else if (w instanceof ImageWidget iw) {
                    out.addAll(Placeholders.extractCanonicalTokens(iw.source()));
                }
            }
        }
        // registers token names referenced inside pages and menus.
        if (d.pages != null) for (List<PanelWidget> pg : d.pages) {
            if (pg == null) continue;
            for (PanelWidget w : pg) if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
            else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
        }
        if (d.menus != null) for (List<PanelWidget> pg : d.menus.values()) {
            if (pg == null) continue;
            for (PanelWidget w : pg) if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
            else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
        }
        // Виджеты view (список виджетов или одиночный виджет).
        if (d.views != null) for (Object obj : d.views.values()) {
            if (obj == null) continue;
            Iterable<?> it = obj instanceof Iterable<?> i ? i : null;
            if (it != null) {
                for (Object wObj : it) {
                    if (wObj instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                    else if (wObj instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
                }
            } else if (obj instanceof PanelWidget w) {
                if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
            }
        }
        // registry of viewPages is also scanned.
        if (d.viewPages != null) for (List<List<PanelWidget>> list : d.viewPages.values()) {
            if (list == null) continue;
            for (List<PanelWidget> pg : list) {
                if (pg == null) continue;
                for (PanelWidget w : pg) if (w instanceof TextWidget tw) out.addAll(Placeholders.extractCanonicalTokens(tw.text()));
                else if (w instanceof ButtonWidget bw) out.addAll(Placeholders.extractCanonicalTokens(bw.label()));
            }
        }
        return out;
    }
}
