/*
 * Sets up the mod's shared startup. init() fills the placeholder registry with providers keyed by
 * namespace, runs the optional integrations, installs the fallbacks and a client-side resolver,
 * and registers the actions. One prefix handler, "advholo", switches on a lower-cased action id to
 * change a player's page, menu, widget visibility, variables, global flags or per-player state for
 * a hologram; most branches then resync just that hologram to the player. Three demo actions read
 * query-style parameters through parseParams. The permission listener is guarded by an atomic
 * flag: once registration reports success, later calls skip it, and serverStarted() retries it
 * after a failed attempt.
 */
package com.dorsalin.advancedinteractions;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.Flags;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.event.HologramActionEvent;
import com.dorsalin.advancedinteractions.api.event.HologramEvents;
import com.dorsalin.advancedinteractions.client.ClientPlaceholderCache;
import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.integration.FtbIntegration;
import com.dorsalin.advancedinteractions.integration.LightmansCurrencyIntegration;
import com.dorsalin.advancedinteractions.interaction.BlockLinks;
import com.dorsalin.advancedinteractions.interaction.ChartSampler;
import com.dorsalin.advancedinteractions.interaction.InputValues;
import com.dorsalin.advancedinteractions.interaction.Trading;
import com.dorsalin.advancedinteractions.interaction.WidgetRules;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.s2c.S2C_ForceResync;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.platform.Platform;
import com.dorsalin.advancedinteractions.providers.DataPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.EconPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.HoloPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.LangPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.MetaPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.PlayerPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.PosPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.ServerPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.StatePlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.TimePlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.TopPlaceholderProvider;
import com.dorsalin.advancedinteractions.providers.WorldPlaceholderProvider;
import com.dorsalin.advancedinteractions.state.PlayerState;
import com.dorsalin.advancedinteractions.state.Vars;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.dorsalin.advancedinteractions.util.PermUtil;
import com.dorsalin.advancedinteractions.util.QueryParams;
import com.dorsalin.advancedinteractions.util.TextFmt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Common init: registers the placeholder providers, optional integrations
 * and the built-in actions.
 */
public final class AdvancedInteractions {

    public static final String MODID = "advancedinteractions";

    /**
     * Only static members exist, so the constructor is private and the class is never
     * instantiated.
     */
    private AdvancedInteractions() {}

    /** Set once the permission-recalculation listener has been registered. */
    private static final AtomicBoolean LUCKPERMS_HOOKED = new AtomicBoolean(false);

    /** Hook the permission-change listener. Retried on later calls until registration succeeds. */
    private static void hookLuckPerms() {
        // Fast path: after a successful registration, the repeat calls from init() and
        // serverStarted() return here without registering a second listener.
        if (LUCKPERMS_HOOKED.get()) return;
        // The callback receives the UUID of a player whose permissions were recalculated; the
        // boolean that registerRecalcListener returns decides below whether the hook counts as
        // done.
        boolean ok = PermUtil.registerRecalcListener(uuid -> {
            try {
                MinecraftServer srv = Platform.get().server();
                // With no server running, the event is dropped, since there is nobody to resync.
                if (srv == null) return;
                // The player lookup and the packet sends are queued through execute on the server
                // instead of running directly in the callback.
                srv.execute(() -> {
                    try {
                        ServerPlayer p = srv.m_6846_().m_11259_(uuid);
                        // A null from the UUID lookup means nothing can be pushed, so the event
                        // ends here.
                        if (p == null) return;
                        // Server-side data is pushed first, then an S2C_ForceResync packet goes to
                        // the same client; any Throwable, here or in the outer block, is swallowed
                        // so one failed push cannot break the listener.
                        C2S_RequestSync.serverPushForPlayer(p);
                        NetworkHandler.sendTo(p, new S2C_ForceResync());
                    } catch (Throwable ignored) { }
                });
            } catch (Throwable ignored) { }
        });
        // Only a true result sets the flag, so failure is not permanent: if the call from init()
        // returns false, the call from serverStarted() tries again.
        if (ok) LUCKPERMS_HOOKED.set(true);
    }

    /** Server lifecycle: hooks the permission listener and reloads the
        hologram-template library. */
    public static void serverStarted() {
        hookLuckPerms();
        // Runs on every server start, so template edits made between starts are picked up.
        TemplateManager.reload();
    }

    /**
     * Registers everything in one pass. Each provider is reachable by the namespace string given
     * to Placeholders.register, and each action by its prefix or full id.
     */
    public static void init() {
        // Try the permission hook now; serverStarted() retries it if this fails.
        hookLuckPerms();

        // ---- Placeholders ---------------------------------------------
        Placeholders.register("meta", new MetaPlaceholderProvider());
        Placeholders.register("player", new PlayerPlaceholderProvider());
        Placeholders.register("holo", new HoloPlaceholderProvider());
        Placeholders.register("pos", new PosPlaceholderProvider());
        Placeholders.register("server", new ServerPlaceholderProvider());
        Placeholders.register("world", new WorldPlaceholderProvider());
        // time / leaderboards / per-player state / translations / charts.
        Placeholders.register("time", new TimePlaceholderProvider());
        Placeholders.register("top", new TopPlaceholderProvider());
        Placeholders.register("state", new StatePlaceholderProvider());
        Placeholders.register("lang", new LangPlaceholderProvider());
        Placeholders.register("chart", new ChartSampler.Provider());
        // Optional integrations.
        FtbIntegration.register();
        // Integrations register between the core providers and the econ fallback, so anything they
        // add is already in place when the fallback is installed.
        LightmansCurrencyIntegration.register();
        // "econ" is registered as a fallback provider.
        Placeholders.registerFallback("econ", new EconPlaceholderProvider());
        Placeholders.register("data", new DataPlaceholderProvider());
        Placeholders.register("input", new InputValues.Provider());
        Placeholders.register("var", new Vars.Provider());
        // Block-link rewards + virtual value transfer.
        BlockLinks.registerBuiltins();
        Trading.register();
        // Bridge optional-provider data onto the data store.
        DataProviders.setFallback(new DataPlaceholderProvider.NamespaceBridge());
        // Resolve placeholders against the values cached on the client.
        Placeholders.setRemoteResolver(ClientPlaceholderCache::resolve);

        // ---- Built-in actions -----------------------------------------
        Actions.registerPrefix("advholo", (id, params, ctx) -> {
            // The handler receives the action name after the prefix as id. A null id does nothing,
            // and matching ignores case because every comparison uses id.toLowerCase().
            if (id == null) return;
            switch (id.toLowerCase()) {
                case "page_next" -> {
                    // Opening a page cancels any open menu.
                    HoloMenuState.clear(ctx.player(), ctx.holo());
                    // The current page index is read per player and per hologram, so two players
                    // viewing the same hologram can be on different pages.
                    int cur = HoloPageState.get(ctx.player(), ctx.holo());
                    // The hologram chooses the next page this player can access, so inaccessible
                    // pages are skipped instead of being landed on.
                    int next = ctx.holo().nextAccessiblePage(ctx.player(), cur);
                    HoloPageState.set(ctx.player(), ctx.holo(), next);
                    // Only this one hologram is resynced to this player; other holograms and other
                    // players are not touched.
                    C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                case "page_prev" -> {
                    HoloMenuState.clear(ctx.player(), ctx.holo());
                    int cur = HoloPageState.get(ctx.player(), ctx.holo());
                    // Mirrors page_next, but the hologram chooses the previous accessible page.
                    int prev = ctx.holo().prevAccessiblePage(ctx.player(), cur);
                    HoloPageState.set(ctx.player(), ctx.holo(), prev);
                    C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                case "page_set" -> {
                    // The page number comes from "page", else "p", else "i". getOrDefault falls
                    // back only when a key is absent, so page= with an empty value is kept and
                    // fails to parse.
                    String v = params == null ? null : params.getOrDefault("page", params.get("p"));
                    if (v == null) v = params == null ? null : params.get("i");
                    if (v == null) return;
                    try {
                        // A non-integer such as "2.5" throws here, and the action then changes
                        // nothing, not even the menu.
                        int idx1 = Integer.parseInt(v.trim());
                        // The parameter is 1-based and stored 0-based: page=3 becomes index 2,
                        // while page=0 or a negative number clamps to 0 before coercePageFor picks
                        // a page the player may see.
                        int idx0 = Math.max(0, idx1 - 1);
                        // Coerce to a page the player can access.
                        int coerced = ctx.holo().coercePageFor(ctx.player(), idx0);
                        HoloMenuState.clear(ctx.player(), ctx.holo());
                        HoloPageState.set(ctx.player(), ctx.holo(), coerced);
                        C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                    } catch (NumberFormatException ignored) { /* invalid index — skip */ }
                }
                case "menu_open", "menu_toggle" -> {
                    // The menu name comes from "name", else "menu". A missing or blank name makes
                    // both actions do nothing.
                    String name = params == null ? null : params.getOrDefault("name", params.get("menu"));
                    if (name == null || name.isBlank()) return;
                    // Compared case-insensitively with the menu currently open, so "Shop" matches
                    // an open "shop".
                    boolean isOpen = name.equalsIgnoreCase(HoloMenuState.get(ctx.player(), ctx.holo()));
                    // Only menu_toggle on the menu already open closes it. Every other case stores
                    // the name, so menu_open on an open menu just sets it again and still triggers
                    // a resync.
                    if (id.toLowerCase().equals("menu_toggle") && isOpen) {
                        HoloMenuState.clear(ctx.player(), ctx.holo());
                    } else {
                        HoloMenuState.set(ctx.player(), ctx.holo(), name);
                    }
                    C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                // All three ids clear the same single menu entry; there is no menu stack, so
                // "back" and "main" behave exactly like "close".
                case "menu_close", "menu_back", "menu_main" -> {
                    HoloMenuState.clear(ctx.player(), ctx.holo());
                    C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                // ============== event-driven widget visibility ==============
                case "show", "hide", "toggle_show" -> {
                    // id=<widgetId>[,<id2>...] · seconds=<n>
                    String ids = params == null ? null : params.getOrDefault("id", params.get("widget"));
                    // Reaching the parsing below implies params is non-null, because ids was read
                    // from it; without a hologram, nothing happens.
                    if (ids == null || ids.isBlank() || ctx.holo() == null) return;
                    double secs;
                    // A non-numeric seconds value falls back to 0; how 0 is treated is left to
                    // WidgetRules.setVisible.
                    try { secs = Double.parseDouble(params.getOrDefault("seconds", "0")); }
                    catch (NumberFormatException nfe) { secs = 0; }
                    // Comma-separated ids are handled one by one: "a, ,b" trims to a and b, and
                    // the blank middle entry is skipped.
                    for (String wid : ids.split(",")) {
                        wid = wid.trim();
                        if (wid.isEmpty()) continue;
                        boolean visible = switch (id.toLowerCase()) {
                            case "show" -> true;
                            case "hide" -> false;
                            default -> {
                                // toggle: flip from the resolved state.
                                PanelWidget w = ctx.holo().findWidgetAnywhere(wid);
                                // For toggle, a widget id the hologram can't find becomes visible;
                                // otherwise visibility becomes the opposite of what WidgetRules
                                // currently reports for that player.
                                yield w == null || !WidgetRules.visibleByToggle(ctx.player(), ctx.holo(), w);
                            }
                        };
                        WidgetRules.setVisible(ctx.player(), ctx.holo(), wid, visible, secs);
                    }
                    // A single resync runs after every listed widget has been updated, not one per
                    // widget.
                    C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                // ============== event-driven variables =======================
                case "var_set", "var_add", "var_toggle", "var_clear" -> {
                    String k = params == null ? null : params.get("key");
                    if (k == null || k.isBlank()) return;
                    // scope=global, in any case, uses the shared store, with who set to null; any
                    // other scope value, or none, is per-player. temp is true only for the text
                    // "true".
                    boolean global = "global".equalsIgnoreCase(params.getOrDefault("scope", "player"));
                    boolean temp = "true".equalsIgnoreCase(params.getOrDefault("temp", "false"));
                    MinecraftServer server = ctx.player().m_20194_();
                    UUID who = global ? null : ctx.player().m_20148_();
                    // The current value is read from the same scope that the write below uses, so
                    // toggle and add work on the matching value.
                    String cur = global ? Vars.global(server, k) : Vars.player(server, who, k);
                    String next = switch (id.toLowerCase()) {
                        // var_set with no value writes an empty string, while var_clear passes
                        // null.
                        case "var_set" -> params.getOrDefault("value", "");
                        case "var_clear" -> null;
                        // Any current value other than "true", ignoring case, turns into "true",
                        // null included. For example, "TRUE" becomes "false" and "yes" becomes
                        // "true".
                        case "var_toggle" -> Boolean.toString(!"true".equalsIgnoreCase(cur));
                        case "var_add" -> {
                            double c;
                            // A blank, missing or non-numeric current value counts as 0, and a bad
                            // or missing amount counts as 1, so var_add with no amount on an unset
                            // key stores "1".
                            try { c = Double.parseDouble(cur == null || cur.isBlank() ? "0" : cur); }
                            catch (NumberFormatException nfe) { c = 0; }
                            double amt;
                            try { amt = Double.parseDouble(params.getOrDefault("amount", "1")); }
                            catch (NumberFormatException nfe) { amt = 1; }
                            double v = c + amt;
                            // Whole results are written without a decimal point: 2 + 1 stores "3",
                            // while 2 + 0.5 stores "2.5". Past the range of long, the cast
                            // saturates at Long.MAX_VALUE or Long.MIN_VALUE.
                            yield v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
                        }
                        default -> null;
                    };
                    Vars.set(server, who, k, next, temp);
                    // Variable writes work without a hologram; a resync happens only when one is
                    // present.
                    if (ctx.holo() != null) C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                // ============== virtual value transfer =======================
                case "trade" -> Trading.run(ctx.player(), ctx.holo(), params);
                // ============== global flag ===================================
                case "flag" -> {
                    // on=true|false|toggle · name=<n>
                    String name = params == null ? null : params.get("name");
                    if (name == null || name.isBlank()) return;
                    // "on" defaults to "true". "toggle" flips the stored flag, and any other value
                    // except "true" sets it false, so on=yes turns the flag off.
                    String on = params.getOrDefault("on", "true");
                    boolean v = on.equalsIgnoreCase("toggle") ? !Flags.get(name) : "true".equalsIgnoreCase(on);
                    // Flags are keyed by name only, not by player, and no resync follows.
                    Flags.set(name, v);
                }
                // ============== fire-and-forget event =========================
                case "event" -> {
                    String name = params == null ? null : params.get("name");
                    if (name == null || name.isBlank()) return;
                    // The event carries a null hologram id when the action has no hologram, and
                    // the whole params map is passed along unfiltered.
                    HologramEvents.fireAction(
                        new HologramActionEvent(
                            ctx.player(), ctx.holo() == null ? null : ctx.holo().id, name, params));
                }
                // ============== dynamic per-player state =====================
                case "state_set", "state_toggle", "state_add", "state_clear" -> {
                    String k = params == null ? null : params.get("key");
                    if (k == null || k.isBlank()) return;
                    // Unlike var_*, this state is always per player, held in the PlayerState for
                    // this player's server.
                    PlayerState st = PlayerState.get(ctx.player().m_20194_());
                    UUID uuid = ctx.player().m_20148_();
                    switch (id.toLowerCase()) {
                        case "state_set" -> st.set(uuid, k, params.getOrDefault("value", ""));
                        case "state_clear" -> st.remove(uuid, k);
                        case "state_toggle" -> {
                            String cur = st.get(uuid, k);
                            // Uses the same toggle rule as var_toggle: only a stored "true" (any
                            // case) becomes "false", and anything else becomes "true".
                            st.set(uuid, k, Boolean.toString(!"true".equalsIgnoreCase(cur)));
                        }
                        case "state_add" -> {
                            double cur;
                            // An unset key counts as 0; a stored value that is not numeric also
                            // counts as 0 instead of failing the action.
                            try { cur = Double.parseDouble(st.get(uuid, k) == null ? "0" : st.get(uuid, k)); }
                            catch (NumberFormatException nfe) { cur = 0; }
                            double amt;
                            try { amt = Double.parseDouble(params.getOrDefault("amount", "1")); }
                            catch (NumberFormatException nfe) { amt = 1; }
                            double v = cur + amt;
                            // Formatted the same way as var_add: 4 + 1 stores "5", and 4 + 0.25
                            // stores "4.25".
                            st.set(uuid, k, v == Math.rint(v) ? Long.toString((long)v) : Double.toString(v));
                        }
                    }
                    // Resync the current hologram so the change is visible.
                    if (ctx.holo() != null) C2S_RequestSync.syncOne(ctx.player(), ctx.holo());
                }
                case "sound" -> {
                    // Play a sound to the interacting player. `id` is a sound
                    // resource location; volume/pitch default to 1.
                    if (params == null || params.get("id") == null) return;
                    ResourceLocation rl =
                        ResourceLocation.m_135820_(params.get("id").trim());
                    SoundEvent sound = rl == null ? null
                        : BuiltInRegistries.f_256894_.m_7745_(rl);
                    if (sound == null) return; // unknown sound id — skip silently
                    // A missing or unparsable volume or pitch falls back to 1.0 through
                    // parseFloat; the sound plays in the MASTER category.
                    float vol = parseFloat(params.get("volume"), 1.0f);
                    float pitch = parseFloat(params.get("pitch"), 1.0f);
                    ctx.player().m_6330_(sound,
                        SoundSource.MASTER, vol, pitch);
                }
                case "message", "actionbar" -> {
                    String text = params == null ? null : params.get("text");
                    // A missing or blank text sends nothing. For any non-blank text, the second
                    // argument is true only for "actionbar".
                    if (text == null || text.isBlank()) return;
                    // Styled through TextFmt; "actionbar" shows it on the action bar.
                    ctx.player().m_5661_(
                        TextFmt.component(text),
                        id.toLowerCase().equals("actionbar"));
                }
                default -> { /* unknown — ignore */ }
            }
        });

        // ---- Demo actions ---------------------------------------------
        ActionRegistry.register("demo:hello", (player, view, params) ->
            player.m_5661_(Component.m_237113_(
                "Hello from AdvancedInteractions at [" + (int) view.x() + "," + (int) view.y() + "," + (int) view.z() + "]"),
                false));

        // Ride-free "elevator": moves the player to a target Y in the same
        // column without teleport commands (no commandExecute, no ops).
        // params: y (or floor, or a bare value) = target world Y. The target
        // must be within 128 blocks of the player and inside the build range.
        ActionRegistry.register("demo:elevator_call", (player, view, params) -> {
            // Parameters arrive as one string here, not as a map, so they are split locally.
            Map<String, String> q = parseParams(params);
            // The target floor comes from "y", else "floor", else a bare value, so "y=64",
            // "floor=64" and "64" all mean Y 64.
            String ys = q.getOrDefault("y", q.getOrDefault("floor", q.get("")));
            if (ys == null) {
                player.m_5661_(Component.m_237113_(
                    "Elevator: no target floor (use demo:elevator_call?y=<Y>)."), true);
                return;
            }
            int ty;
            // Decimals are floored, not rounded: 64.7 becomes 64, and -0.5 becomes -1. Non-numeric
            // input, including an empty y=, shows the bad-floor message.
            try { ty = (int) Math.floor(Double.parseDouble(ys.trim())); }
            catch (NumberFormatException nfe) {
                player.m_5661_(Component.m_237113_("Elevator: bad floor '" + ys + "'."), true);
                return;
            }
            ServerLevel lvl = player.m_284548_();
            // The target must be at most 128 blocks from the player's current block Y, and
            // strictly between the level's lower bound and its upper bound minus one. For example,
            // standing at Y 70 and asking for 250 is rejected because they are 180 apart.
            if (Math.abs(ty - player.m_146904_()) > 128
                    || ty <= lvl.m_141937_() || ty >= lvl.m_151558_() - 1) {
                player.m_5661_(Component.m_237113_("Elevator: floor out of range."), true);
                return;
            }
            // The player occupies feet+head; require two non-solid blocks and a
            // solid floor so we never drop them into a block or into the void.
            BlockPos feet = new BlockPos(player.m_146903_(), ty, player.m_146907_());
            boolean clear = !lvl.m_8055_(feet).m_280555_()
                         && !lvl.m_8055_(feet.m_7494_()).m_280555_();
            boolean floor = lvl.m_8055_(feet.m_7495_()).m_280555_();
            if (!clear || !floor) {
                player.m_5661_(Component.m_237113_("Elevator: that floor is blocked."), true);
                return;
            }
            // Only Y changes, to the whole number ty; the exact x and z are kept, so the player
            // stays in the same spot of the column.
            player.m_6021_(player.m_20185_(), ty, player.m_20189_());
            player.m_5661_(Component.m_237113_("Arrived at floor Y=" + ty + "."), true);
        });

        // Scan-nearest toggle: open/close the closest block with an OPEN
        // property within 4 blocks. Pure BlockState mutation — no commands,
        // no ops. params: x/y/z (or a bare "x,y,z") to target a specific block.
        ActionRegistry.register("demo:door_toggle", (player, view, params) -> {
            ServerLevel lvl = player.m_284548_();
            Map<String, String> q = parseParams(params);
            BlockPos target = null;
            try {
                // Explicit x, y and z keys take priority; if any one of them fails to parse,
                // target stays null and the nearest-block scan runs instead.
                if (q.containsKey("x") && q.containsKey("y") && q.containsKey("z")) {
                    target = new BlockPos(Integer.parseInt(q.get("x").trim()),
                                          Integer.parseInt(q.get("y").trim()),
                                          Integer.parseInt(q.get("z").trim()));
                } else if (q.containsKey("")) {
                    // A bare value is split on commas or whitespace and must give exactly three
                    // integers, for example "10, 64 -3".
                    String[] p = q.get("").split("[,\\s]+");
                    if (p.length == 3)
                        target = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                }
            } catch (NumberFormatException ignored) {}
            // The search centre is the hologram's anchor block when it has one, otherwise the
            // player's position.
            BlockPos origin = view.anchorBlock() != null
                ? view.anchorBlock() : player.m_20183_();
            if (target == null) {
                double best = Double.MAX_VALUE;
                // Scans the 9×9×9 box from -4 to +4 on each axis around origin, 729 positions, and
                // skips blocks without the open property.
                for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-4, -4, -4), origin.m_7918_(4, 4, 4))) {
                    if (!lvl.m_8055_(p).m_61138_(BlockStateProperties.f_61446_)) continue;
                    double d = p.m_123331_(origin);
                    // Strict < keeps the first of several equally near candidates in the scan
                    // order.
                    if (d < best) { best = d; target = p.m_7949_(); }
                }
            }
            // Explicit targets face the same check, so a coordinate whose distance value from
            // origin is over 256 is refused.
            if (target == null || target.m_123331_(origin) > 256) {
                player.m_5661_(Component.m_237113_("Door: nothing to toggle near this hologram."), true);
                return;
            }
            BlockState st = lvl.m_8055_(target);
            // Only explicit targets can fail here, because scanned candidates were already
            // filtered for the property.
            if (!st.m_61138_(BlockStateProperties.f_61446_)) {
                player.m_5661_(Component.m_237113_("Door: target block can't open."), true);
                return;
            }
            // The new state is the opposite of the block's current open value.
            boolean open = !st.m_61143_(BlockStateProperties.f_61446_);
            Block block = st.m_60734_();
            // Doors are switched through the DoorBlock method with the player passed in; any other
            // block has the property written directly into its state with flag value 10.
            if (block instanceof DoorBlock door) {
                door.m_153165_(player, lvl, st, target, open);
            } else {
                lvl.m_7731_(target, st.m_61124_(BlockStateProperties.f_61446_, open),
                             10);
            }
            player.m_5661_(Component.m_237113_(open ? "Opened." : "Closed."), true);
        });
    }

    private static float parseFloat(String s, float def) {
        // Null or unparsable text returns the default, so "abc" gives 1.0 for a default of 1.0;
        // surrounding spaces are trimmed first.
        try { return s == null ? def : Float.parseFloat(s.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    /** Splits key=value pairs (keys lower-cased); a bare value is stored under the empty key. */
    private static Map<String, String> parseParams(String params) {
        Map<String, String> m = new HashMap<>();
        if (params == null || params.isBlank()) return m;
        // Pieces come from QueryParams.split, and empty pieces are skipped.
        for (String pair : QueryParams.split(params)) {
            if (pair.isEmpty()) continue;
            // Only the first '=' splits a piece, so "a=b=c" maps key "a" to value "b=c".
            int eq = pair.indexOf('=');
            // A piece with no '=' goes under the empty key; if there are several, the last one
            // wins, as it does for repeated keys.
            if (eq < 0) { m.put("", pair); continue; }
            // Keys are trimmed and lower-cased but values are kept as given, so "Y = 64" stores
            // key "y" with value " 64", which the callers trim before parsing.
            m.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1));
        }
        return m;
    }
}
