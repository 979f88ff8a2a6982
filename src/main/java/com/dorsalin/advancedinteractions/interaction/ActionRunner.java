package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.IHologramView;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.event.HologramClickEvent;
import com.dorsalin.advancedinteractions.api.event.HologramEvents;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.ConfirmPackets;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_HologramClick;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.state.PlayerState;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Action dispatch and widget click flow. Server-only. */
public final class ActionRunner {
    private ActionRunner() {}

    /** "holoId|widgetId|playerUUID" (or "*" for a global cooldown) -> tick until which the widget is cooling down. */
    private static final Map<String, Long> COOLDOWNS =
            new ConcurrentHashMap<>();

    /** Run one concrete action after placeholder expansion. */
    public static boolean run(ServerPlayer player, ServerLevel lvl, HologramDef def,
            HologramDef snap, String rawAction) {
        if (rawAction == null || rawAction.isBlank()) return false;
        // Console actions carrying an unsafe placeholder are refused outright.
        boolean console = ActionRegistry.isConsoleAction(rawAction);
        if (console && ActionRegistry.unsafeConsoleToken(rawAction) != null) {
            fail(player, "This console action is blocked (unsafe placeholder).");
            return false;
        }
        HologramDef at = snap != null ? snap : def;
        IHologramView view = new IHologramView() {
            public UUID id() { return def.id; }
            public ResourceKey<Level> dimension() { return at.dim; }
            public double x() { return at.x; }
            public double y() { return at.y; }
            public double z() { return at.z; }
            public BlockPos anchorBlock() { return BlockPos.m_274561_(at.x, at.y, at.z); }
        };
        // Placeholders expand at click time, console actions too.
        String resolved = Placeholders.apply(rawAction, new Placeholders.PHContext(lvl, player, def));
        // A failure reported during dispatch vetoes the whole click, even when
        // dispatch itself returned true (no particles, no sound, no cooldown burn).
        Actions.takeFailure(); // clear stale failure state
        boolean ok = Actions.dispatch(resolved, player, lvl, def, view, "", console);
        boolean refused = Actions.takeFailure();
        if (!ok) fail(player, "Action failed: " + resolved);
        return ok && !refused;
    }

    /** Delegates to {@link #clickWidget}. */
    public static void clickButton(ServerPlayer player, ServerLevel lvl, HologramDef def,
                                   HologramDef snap, ButtonWidget bw, ClickSettings.Type type) {
        clickButton(player, lvl, def, snap, bw, type, null);
    }

    public static void clickButton(ServerPlayer player, ServerLevel lvl, HologramDef def,
                                   HologramDef snap, ButtonWidget bw, ClickSettings.Type type,
                                   Vec3 hitPoint) {
        clickWidget(player, lvl, def, snap, bw, type, hitPoint);
    }

    /** Click flow for any interactive widget: permission and disabled gates,
     * cooldown, cost, confirmation prompt, click event, the action itself,
     * the chain of {@link ClickSettings.Step}s, and sound/particle feedback. */
    public static void clickWidget(ServerPlayer player, ServerLevel lvl, HologramDef def,
                                   HologramDef snap, PanelWidget w, ClickSettings.Type type,
                                   Vec3 hitPoint) {
        clickWidget(player, lvl, def, snap, w, type, hitPoint, false);
    }

    /**
     * {@code confirmed} is set only when replaying a click the player accepted
     * in the confirmation prompt, so it isn't asked again.
     */
    private static void clickWidget(ServerPlayer player, ServerLevel lvl, HologramDef def,
                                   HologramDef snap, PanelWidget w, ClickSettings.Type type,
                                   Vec3 hitPoint, boolean confirmed) {
        ClickSettings c = w.interaction();
        if (c == null || !ClickSettings.isClickable(w)) return;
        String action = c.actionFor(type, ClickSettings.primaryAction(w));
        if (action == null) action = "";
        if (action.isBlank() && c.chain.isEmpty()) return;

        // Server-side gate: widget permission and the disabled state, checked
        // against the current def.
        if (!WidgetRules.canUse(player, def, w, lvl)) {
            fail(player, "You can't use that.");
            sound(player, c.errorSound, c);
            return;
        }
        if (WidgetRules.isDisabled(player, def, w, lvl)) {
            fail(player, "That's not available right now.");
            sound(player, c.errorSound, c);
            return;
        }
        long now = player.m_20194_().m_129921_();
        String cdKey = def.id + "|" + w.id() + "|"
                + (c.cooldownGlobal ? "*" : player.m_20148_().toString());

        // Cooldown check happens BEFORE costs — a cooling-down click must not
        // take items/money.
        if (c.cooldownTicks > 0) {
            Long until = COOLDOWNS.get(cdKey);
            if (until != null && until > now) {
                fail(player, String.format(Locale.ROOT,
                        "Wait %.1fs before using this again.", (until - now) / 20.0));
                sound(player, c.errorSound, c);
                return;
            }
        }
        // Cost check: reject before the confirm prompt or action when the
        // cost can't be paid in full.
        if (c.hasCost()) {
            String problem = costProblem(player, c);
            if (problem != null) {
                fail(player, problem);
                sound(player, c.errorSound, c);
                return;
            }
        }
        // Confirmation prompt: the widget is stored server-side and replayed
        // only when the client answers (see confirmed() below).
        if (!confirmed && !c.confirm.isBlank()) {
            askConfirm(player, def, w, type, hitPoint, c.confirm);
            return;
        }
        // Event hook: addons may swap/cancel the action.
        HologramClickEvent ev =
                postClick(player, def, w.id(), type, action);
        if (ev.isCanceled()) {
            if (!ev.getMessage().isBlank()) fail(player, ev.getMessage());
            sound(player, c.errorSound, c);
            ActionLog.log(
                    player, def, w.id(), action, "cancelled");
            return;
        }
        action = ev.getActionId();

        if (c.hasCost()) takeCost(player, c);
        if (c.cooldownTicks > 0) {
            COOLDOWNS.put(cdKey, now + c.cooldownTicks);
            if (COOLDOWNS.size() > 4096) { // opportunistic expiry sweep
                COOLDOWNS.values().removeIf(t -> t <= now);
            }
        }
        // Code running inside the action can read the clicked element via currentElement().
        CURRENT_ELEMENT.set(w.id());
        boolean ok;
        try {
            ok = action.isBlank() || run(player, lvl, def, snap, action);
        } finally {
            CURRENT_ELEMENT.remove();
        }
        ActionLog.log(
                player, def, w.id(), action, ok ? "ok" : "failed");
        runChain(player, def, c.chain, ok);
        if (!ok) {
            if (c.hasCost()) refund(player, c);
            // A failed click doesn't start the cooldown.
            COOLDOWNS.remove(cdKey);
            sound(player, c.errorSound, c);
            return;
        }
        sound(player, c.successSound, c);
        spawnParticles(player, lvl, c, hitPoint);
    }

    /** The widget id of the element the current action was triggered from, or "". */
    private static final ThreadLocal<String> CURRENT_ELEMENT = new ThreadLocal<>();

    public static String currentElement() {
        String s = CURRENT_ELEMENT.get();
        return s == null ? "" : s;
    }

    /** Fires the pre-action click event with a location snapshot. */
    static HologramClickEvent postClick(
            ServerPlayer player, HologramDef def, String elementId,
            ClickSettings.Type type, String action) {
        HologramDef.BlockLink link = def.links != null && !def.links.isEmpty()
                ? def.links.get(0) : null;
        // The player's saved state, overlaid with this hologram's current input values.
        Map<String, String> vars = new HashMap<>(
                PlayerState.get(
                        player.m_20194_()).all(player.m_20148_()));
        vars.putAll(InputValues.all(player.m_20148_(), def.id));
        HologramClickEvent ev =
                new HologramClickEvent(
                        player, def.id, def.alias, elementId,
                        HologramClickEvent.ClickType
                                .valueOf(type.name()),
                        action,
                        link == null ? null : link.dim(),
                        link == null ? null : link.pos(),
                        vars);
        HologramEvents.fireClick(ev);
        return ev;
    }

    private static void runChain(ServerPlayer player, HologramDef def,
            List<ClickSettings.Step> chain, boolean ok) {
        if (chain == null || chain.isEmpty()) return;
        // Delayed steps re-resolve the player and hologram by id: the player
        // may disconnect or the hologram be removed during the wait.
        UUID uuid = player.m_20148_();
        UUID holo = def.id;
        double wait = 0;
        for (ClickSettings.Step st : chain) {
            if (st.action == null || st.action.isBlank()) continue;
            boolean match = st.when == ClickSettings.Step.When.ALWAYS
                    || (st.when == ClickSettings.Step.When.SUCCESS) == ok;
            if (!match) continue;
            wait += Math.max(0f, st.delay);
            String act = st.action;
            if (wait <= 0) {
                run(player, player.m_284548_(), def,
                        C2S_RequestSync.prepareForViewer(def, player,
                                player.m_284548_()), act);
                continue;
            }
            TaskScheduler.later((int) Math.round(wait * 20), server -> {
                ServerPlayer p = server.m_6846_().m_11259_(uuid);
                if (p == null) return;
                HologramSavedData.Located loc =
                        HologramSavedData
                                .findAnywhere(server, holo);
                if (loc == null) return;
                ServerLevel l = p.m_284548_();
                run(p, l, loc.def(),
                        C2S_RequestSync.prepareForViewer(loc.def(), p, l), act);
            });
        }
    }

    // -------- confirmation prompt --------------------------------------------

    private record Pending(int token, UUID holo, String widget,
                           ClickSettings.Type type,
                           Vec3 hit, long expires) {}

    /** One pending confirmation per player; re-clicking simply replaces it. */
    private static final Map<UUID, Pending> PENDING =
            new ConcurrentHashMap<>();
    private static final Random TOKENS = new Random();

    private static void askConfirm(ServerPlayer player, HologramDef def, PanelWidget w,
                                   ClickSettings.Type type, Vec3 hit,
                                   String question) {
        int token = TOKENS.nextInt(Integer.MAX_VALUE);
        PENDING.put(player.m_20148_(), new Pending(token, def.id, w.id(), type, hit,
                System.currentTimeMillis() + 60_000));
        String text = Placeholders.apply(
                question, new Placeholders.PHContext(
                        player.m_284548_(), player, def));
        NetworkHandler.sendTo(player,
                new ConfirmPackets.Ask(
                        token, "Are you sure?", text));
    }

    /** Client answered the confirmation prompt: run the stored click, server-side. */
    public static void confirmed(ServerPlayer player, int token, boolean yes) {
        Pending p = PENDING.remove(player.m_20148_());
        if (p == null || p.token() != token || !yes
                || System.currentTimeMillis() > p.expires()) return;
        // Re-resolve everything by id and re-check reach: the player may have
        // walked away or the hologram changed during the prompt.
        HologramSavedData.Located loc =
                HologramSavedData
                        .findAnywhere(player.m_20194_(), p.holo());
        if (loc == null) return;
        ServerLevel lvl = player.m_284548_();
        HologramDef def = loc.def();
        HologramDef snap = C2S_RequestSync.prepareForViewer(def, player, lvl);
        if (snap == null || (snap.dim != null && !snap.dim.equals(lvl.m_46472_()))) return;
        // Reach with a grace margin: click range plus the panel's half extent
        // plus 3 blocks, measured from the eyes to the hologram centre.
        double reach = WidgetRules.clickRange(def)
                + C2S_HologramClick
                        .panelHalfExtent(snap) + 3.0;
        if (player.m_146892_().m_82554_(new Vec3(
                snap.x, snap.y, snap.z)) > reach) {
            fail(player, "You walked too far away.");
            return;
        }
        for (PanelWidget w : snap.widgets) {
            if (p.widget().equals(w.id())) {
                clickWidget(player, lvl, def, snap, w, p.type(), p.hit(), true);
                return;
            }
        }
    }

    /** Drop a player's pending confirmation (disconnect). */
    public static void clearPlayer(UUID player) {
        PENDING.remove(player);
    }

    /** Panel click shortcut: fires the click event, runs the action and logs it. */
    public static void clickPanel(ServerPlayer player, ServerLevel lvl, HologramDef def,
                                  HologramDef snap, String action) {
        if (action == null || action.isBlank()) return;
        HologramClickEvent ev =
                postClick(player, def, "__panel__",
                        ClickSettings.Type.PRIMARY, action);
        if (ev.isCanceled()) {
            if (!ev.getMessage().isBlank()) fail(player, ev.getMessage());
            return;
        }
        boolean ok = run(player, lvl, def, snap, ev.getActionId());
        ActionLog.log(
                player, def, "__panel__", ev.getActionId(), ok ? "ok" : "failed");
    }

    // -------- feedback / costs -------------------------------------------------

    private static void sound(ServerPlayer p, String id, ClickSettings c) {
        if (id == null || id.isBlank()) return;
        var rl = ResourceLocation
                .m_135820_(id.trim().toLowerCase(Locale.ROOT));
        SoundEvent ev = rl == null ? null
                : BuiltInRegistries.f_256894_.m_7745_(rl);
        if (ev != null) {
            p.m_6330_(ev, SoundSource.MASTER, c.soundVolume, 1f);
        }
    }

    private static void spawnParticles(ServerPlayer player, ServerLevel lvl,
                                       ClickSettings c, Vec3 at) {
        if (c.particle == null || c.particle.isBlank() || at == null) return;
        var rl = ResourceLocation
                .m_135820_(c.particle.trim().toLowerCase(Locale.ROOT));
        ParticleType<?> type = rl == null ? null
                : BuiltInRegistries.f_257034_.m_7745_(rl);
        if (!(type instanceof SimpleParticleType simple)) return;
        // Burst just in front of the hit point, sent to the clicking player only.
        Vec3 toward = player.m_146892_().m_82546_(at)
                .m_82541_().m_82490_(0.15);
        Vec3 p = at.m_82549_(toward);
        int n = Math.max(1, Math.min(64, c.particleCount));
        lvl.m_8624_(player, simple, true, p.f_82479_, p.f_82480_, p.f_82481_, n,
                0.12, 0.12, 0.12, 0.02);
    }

    private static Item costItem(ClickSettings c) {
        var rl = ResourceLocation.m_135820_(c.costItem);
        return rl != null && BuiltInRegistries.f_257033_.m_7804_(rl)
                ? BuiltInRegistries.f_257033_.m_7745_(rl) : null;
    }

    /** Why this click can't be paid (null = it can). The item/money alone must
     * cover the whole cost — partial payment is invalid. */
    private static String costProblem(ServerPlayer p, ClickSettings c) {
        if (c.costCount > 0 && !c.costItem.isBlank()) {
            Item item = costItem(c);
            if (item == null) return "This button's cost item '" + c.costItem + "' doesn't exist.";
            if (p.m_150109_().m_18947_(item) < c.costCount)
                return "You need " + c.costCount + "x "
                        + new ItemStack(item).m_41786_().getString() + ".";
        }
        if (c.costMoney > 0) {
            Economy.Provider eco =
                    Economy.get();
            if (eco == null) return "This button costs money, but no economy mod is installed.";
            if (eco.balance(p) < c.costMoney)
                return "You need " + eco.format(c.costMoney) + ".";
        }
        return null;
    }

    private static void takeCost(ServerPlayer p, ClickSettings c) {
        if (c.costCount > 0 && !c.costItem.isBlank()) {
            Item item = costItem(c);
            Inventory inv = p.m_150109_();
            int remaining = c.costCount;
            for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_150930_(item)) {
                    int take = Math.min(remaining, s.m_41613_());
                    s.m_41774_(take);
                    remaining -= take;
                }
            }
            inv.m_6596_();
        }
        if (c.costMoney > 0 && Economy.get() != null) {
            Economy.get().withdraw(p, c.costMoney);
        }
    }

    private static void refund(ServerPlayer p, ClickSettings c) {
        if (c.costCount > 0 && !c.costItem.isBlank()) {
            Item item = costItem(c);
            if (item != null) {
                ItemStack back =
                        new ItemStack(item, c.costCount);
                if (!p.m_150109_().m_36054_(back)) {
                    p.m_36176_(back, false);
                }
            }
        }
        if (c.costMoney > 0 && Economy.get() != null) {
            Economy.get().deposit(p, c.costMoney);
        }
    }

    private static void fail(ServerPlayer player, String msg) {
        // Shown on the action bar.
        player.m_5661_(Component.m_237113_(msg)
                .m_130940_(ChatFormatting.RED), true);
    }
}
