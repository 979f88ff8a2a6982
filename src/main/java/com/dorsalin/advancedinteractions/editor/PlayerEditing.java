package com.dorsalin.advancedinteractions.editor;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Ownership;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.InputWidget;
import com.dorsalin.advancedinteractions.panel.PanelUnits;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side guard rails for player editing: who may edit a hologram, the
 * save cooldown, and the limits and content checks applied to what a player
 * submits.
 */
public final class PlayerEditing {

    private PlayerEditing() {
    }

    /** Time of each player's last save, in epoch milliseconds. */
    private static final Map<UUID, Long> LAST_SAVE = new ConcurrentHashMap<>();

    /** Whether player editing is enabled. */
    public static boolean enabled() {
        return AIConfig.get(AIConfig.PLAYER_EDITING, true);
    }

    /** Whether {@code p} may edit {@code def}: the owner, or someone allowed to edit others at that spot. */
    public static boolean mayEdit(ServerPlayer p, HologramDef def) {
        if (p == null || def == null || def.owner == null) {
            return false;
        }
        // A locked hologram can't be edited by anyone, the owner included.
        if (def.locked) {
            return false;
        }
        if (!enabled()) {
            return false;
        }
        // The owner only needs editing enabled and the hologram unlocked; the place-based
        // permission is asked only for others.
        if (def.owner.equals(p.m_20148_())) {
            return true;
        }
        // Non-owners are refused when the hologram has no dimension or that level isn't found.
        ServerLevel lvl = def.dim == null ? null : p.m_20194_().m_129880_(def.dim);
        return lvl != null && Ownership
                .mayEditOthers(p, lvl, BlockPos.m_274561_(def.x, def.y, def.z));
    }

    // ---- limits ---------------------------------------------------------

    /** How many holograms the player owns across all dimensions, not counting server-made ones. */
    public static int owned(MinecraftServer server, UUID player) {
        int n = 0;
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(server)) {
            HologramDef d = loc.def();
            // Holograms with a MADE_BY key never count, even if the owner matches. A null meta
            // counts as player-made.
            if (player.equals(d.owner) && (d.meta == null || !d.meta.containsKey(MADE_BY))) {
                n++;
            }
        }
        return n;
    }

    /** Seconds until the player may save again, {@code 0} when clear. */
    public static double cooldownLeft(ServerPlayer p) {
        Long last = LAST_SAVE.get(p.m_20148_());
        int cd = AIConfig.get(AIConfig.PLAYER_EDIT_COOLDOWN, 3);
        // A player with no recorded save, or a cooldown of 0 or less, is never held back.
        if (last == null || cd <= 0) {
            return 0;
        }
        // Example: a cooldown of 3, last save 1200 ms ago gives (3000 - 1200) / 1000 = 1.8 s.
        // Math.max keeps it at 0 once the time has passed.
        return Math.max(0, (last + cd * 1000L - System.currentTimeMillis()) / 1000.0);
    }

    /**
     * validate only reads the cooldown; callers record a save here.
     */
    public static void markSaved(ServerPlayer p) {
        LAST_SAVE.put(p.m_20148_(), System.currentTimeMillis());
    }

    public static void clearPlayer(UUID p) {
        LAST_SAVE.remove(p);
    }

    // ---- metadata keys --------------------------------------------------
    /** Meta key marking holograms the server made; these don't count towards a player's own. */
    public static final String MADE_BY = "madeBy";
    /** Meta key listing the names of links the player can't change. */
    public static final String FIXED_LINKS = "links.fixed";

    // ---- allowed actions ------------------------------------------------

    /** True when the string is an allowed, player-safe action. */
    static boolean allowedAction(String a) {
        if (a == null || a.isBlank()) {
            // Lets unset click slots pass.
            return true; // nothing set is fine
        }
        // Trimmed and lower-cased so the prefix checks and ids match regardless of case or
        // spacing.
        String s = a.trim().toLowerCase(Locale.ROOT);
        // Console, command and player actions are never allowed.
        if (ActionRegistry.isConsoleAction(s) || s.startsWith("/") || s.startsWith("cmd:") || s.startsWith("player:")) {
            return false;
        }
        // Only the listed advholo: actions are allowed.
        if (!s.startsWith("advholo:")) {
            return false;
        }
        // Parameters after "?" are cut off to get the id, e.g. "advholo:var_set?scope=player"
        // gives "var_set". Checks on scope and shop below look at the whole string.
        String id = s.substring("advholo:".length()).split("\\?")[0];
        return switch (id) {
            case "page_next", "page_prev", "page_set", "menu_open", "menu_toggle", "menu_close", "menu_back",
                    "menu_main", "show", "hide", "toggle_show", "sound", "message", "actionbar",
                    "state_set", "state_toggle", "state_add", "state_clear" -> true;
            // variables are allowed except in the global scope
            case "var_set", "var_add", "var_toggle", "var_clear" -> !s.contains("scope=global");
            // trades need a shop, and not the basic one
            case "trade" -> s.contains("shop=") && !s.contains("shop=basic");
            // Any id not listed is refused.
            default -> false;
        };
    }

    /** All non-blank actions a widget carries (button action and click settings). */
    public static List<String> actionsOf(PanelWidget w) {
        List<String> out = new ArrayList<>();
        if (w instanceof ButtonWidget bw) {
            out.add(bw.actionId());
        }
        ClickSettings c = w.interaction();
        if (c != null) {
            out.add(c.action);
            out.add(c.leftAction);
            out.add(c.shiftAction);
            for (ClickSettings.Step s : c.chain) {
                out.add(s.action);
            }
        }
        // Nulls and blanks are dropped, so callers see only set actions.
        out.removeIf(s -> s == null || s.isBlank());
        return out;
    }

    // ---- text checks ----------------------------------------------------

    private static List<String> textsOf(PanelWidget w) {
        List<String> out = new ArrayList<>();
        if (w instanceof TextWidget tw) {
            out.add(tw.text());
        }
        if (w instanceof ButtonWidget bw) {
            out.add(bw.label());
        }
        if (w instanceof InputWidget in) {
            out.add(in.label());
            out.add(in.options());
        }
        ClickSettings c = w.interaction();
        if (c != null) {
            out.add(c.tooltip);
            out.add(c.confirm);
        }
        // May contain nulls; callers skip them.
        return out;
    }

    // ---- the main gate --------------------------------------------------

    /** Validates a new hologram; no save cooldown applies. */
    public static String validateNew(ServerPlayer p, HologramDef def) {
        return validate(p, def, def, false);
    }

    /**
     * Validates a hologram a player submitted. {@code current} is the stored
     * version; {@code incoming} is what they sent. Returns null when allowed,
     * otherwise a short reason.
     */
    public static String validate(ServerPlayer p, HologramDef current, HologramDef incoming) {
        return validate(p, current, incoming, true);
    }

    /**
     * Changes incoming even when it returns a reason. Server-owned fields, protected meta and
     * fixed links are copied from current, and range is clamped. Checks run in order and the first
     * failing one is returned: cooldown, sizes, content, name, position, then links.
     */
    private static String validate(ServerPlayer p, HologramDef current, HologramDef incoming, boolean cooldown) {
        // keep server-owned fields the client can't edit
        incoming.owner = current.owner;
        // These copies come before any check, so a client can't change owner, lock, visibility,
        // anchors or view and page locks through a save.
        incoming.locked = current.locked;
        incoming.hidden = current.hidden;
        incoming.anchor = current.anchor;
        incoming.anchorEntity = current.anchorEntity;
        incoming.privateToEntity = current.privateToEntity;
        incoming.viewLocks = current.viewLocks;
        incoming.pageLocks = current.pageLocks;
        keepProtectedMeta(current, incoming);
        keepFixedLinks(current, incoming);

        // cooldown (applied to saves, not to creating)
        double cd = cooldown ? cooldownLeft(p) : 0;
        if (cd > 0) {
            // Rounded up, so 0.2 s left reads "Wait 1s" instead of "Wait 0s".
            return String.format(Locale.ROOT, "Wait %.0fs before saving again.", Math.ceil(cd));
        }

        // size limits
        int maxEl = AIConfig.get(AIConfig.PLAYER_MAX_ELEMENTS, 40);
        int count = 0;
        for (List<PanelWidget> l : EditorService.allLists(incoming)) {
            count += l.size();
        }
        if (count > maxEl) {
            return "Too many elements (max " + maxEl + ").";
        }
        if (incoming.cols > AIConfig.get(AIConfig.PLAYER_MAX_COLS, 20)
                || incoming.rows > AIConfig.get(AIConfig.PLAYER_MAX_ROWS, 16)) {
            return "The panel is too big (max " + AIConfig.get(AIConfig.PLAYER_MAX_COLS, 20) + " x "
                    + AIConfig.get(AIConfig.PLAYER_MAX_ROWS, 16) + ").";
        }
        double maxScale = AIConfig.get(AIConfig.PLAYER_MAX_SCALE, 1.5);
        if (incoming.scale > maxScale) {
            return "World scale is limited to " + maxScale + ".";
        }
        float ui = incoming.panelStyle == null ? 1f : incoming.panelStyle.uiScale;
        // UI scale below 1 counts as 1, so shrinking the UI can't buy extra world scale. Example:
        // max 1.5, scale 1.0, UI 2 gives 2.0 and is rejected. The 1e-6 absorbs float rounding.
        if (incoming.scale * Math.max(1f, ui) > maxScale + 1e-6) {
            return "World scale x UI scale is limited to " + maxScale + ".";
        }
        if (incoming.range > AIConfig.maxViewDistance()) {
            // Over-long range is clamped, not rejected.
            incoming.range = AIConfig.maxViewDistance();
        }

        // content checks only apply to elements that weren't there before
        Set<String> before = new HashSet<>();
        Set<String> beforeActions = new HashSet<>();
        for (List<PanelWidget> l : EditorService.allLists(current)) {
            for (PanelWidget w : l) {
                // A widget's identity is its whole saved tag, so changing any field makes it count
                // as new and checks it again. Widgets that are byte-for-byte the same skip the
                // checks below.
                before.add(tagOf(w));
                beforeActions.addAll(actionsOf(w));
            }
        }
        // shared player content rules
        String content = PlayerContent.check(incoming, PlayerContent.uses(current));
        if (content != null) {
            return content;
        }
        int maxText = AIConfig.get(AIConfig.PLAYER_MAX_TEXT, 120);
        for (List<PanelWidget> l : EditorService.allLists(incoming)) {
            for (PanelWidget w : l) {
                if (before.contains(tagOf(w))) {
                    continue; // unchanged element, already accepted
                }
                String size = sizeProblem(incoming, w);
                if (size != null) {
                    return size;
                }
                for (String t : textsOf(w)) {
                    if (t == null) {
                        continue;
                    }
                    if (t.length() > maxText) {
                        return "Text is limited to " + maxText + " characters (" + w.id() + ").";
                    }
                    if (AIConfig.blockedWord(t) != null) {
                        return "That text isn't allowed (" + w.id() + ").";
                    }
                }
                for (String a : actionsOf(w)) {
                    // An action that fails the allow list is still accepted if the exact same
                    // string was already on some widget of the stored hologram.
                    if (!allowedAction(a) && !beforeActions.contains(a)) {
                        return "Player holograms can't use that action: " + a;
                    }
                }
                // Sources containing "://" are refused.
                if (w instanceof ImageWidget iw && iw.source().contains("://")) {
                    return "Images must come from the server's image list.";
                }
            }
        }
        for (String key : List.of("click.action", "proximity.enter", "proximity.leave")) {
            String a = incoming.meta.get(key);
            // Hologram-level actions follow the same rule: a disallowed one may stay only if it is
            // unchanged. Null or blank counts as allowed.
            if (!allowedAction(a) && !Objects.equals(a, current.meta.get(key))) {
                return "Player holograms can't use that action: " + incoming.meta.get(key);
            }
        }
        String title = incoming.alias == null ? "" : incoming.alias;
        if (AIConfig.blockedWord(title) != null) {
            return "That name isn't allowed.";
        }

        // position: a new spot must be placeable and near the player
        ServerLevel lvl = incoming.dim == null ? p.m_284548_() : p.m_20194_().m_129880_(incoming.dim);
        // A null dimension means the player's current level.
        if (lvl == null) {
            return "Unknown dimension.";
        }
        // Placement and nearness are checked only when the position or dimension changed.
        if (incoming.x != current.x || incoming.y != current.y || incoming.z != current.z
                || !Objects.equals(incoming.dim, current.dim)) {
            String why = Ownership
                    .placeProblem(p, lvl, BlockPos.m_274561_(incoming.x, incoming.y, incoming.z));
            if (why != null) {
                return why;
            }
            // The player must be in the target level and within 16 blocks of the new spot.
            if (p.m_284548_() != lvl
                    || p.m_20182_().m_82554_(new Vec3(
                            incoming.x, incoming.y, incoming.z)) > 16.0) {
                return "Stand near the new position to move it there.";
            }
        }

        // linked blocks: right dimension, allowed spot, within range
        double maxLink = AIConfig.get(AIConfig.PLAYER_MAX_LINK_DISTANCE, 6.0);
        for (HologramDef.BlockLink link : incoming.links) {
            if (!Objects.equals(link.dim(), incoming.dim)) {
                return "Linked blocks must be in the same dimension.";
            }
            // Square root of the squared distance. The 0.5 leeway means a max of 6 accepts up to
            // 6.5.
            double d = Math.sqrt(link.pos().m_203198_(incoming.x, incoming.y, incoming.z));
            if (d > maxLink + 0.5) {
                return "Linked block '" + link.name() + "' is too far away (max " + maxLink + " blocks).";
            }
            // already-linked blocks stay valid; a NEW link must be a place the player can use
            boolean already = current.links.stream().anyMatch(
                    existing -> existing.pos().equals(link.pos()));
            // An existing link is matched by position only, not by name.
            if (!already) {
                String why = Ownership
                        .placeProblem(p, lvl, link.pos());
                if (why != null) {
                    return "You can't link to that block.";
                }
            }
        }
        return null;
    }

    /** Identity of a widget: its class name plus its saved tag. */
    private static String tagOf(PanelWidget w) {
        CompoundTag t = new CompoundTag();
        w.saveTo(t);
        // The class name keeps widgets of different types apart even if their tags are equal.
        return w.getClass().getSimpleName() + t;
    }

    /** Rejects a widget that is scaled too big or runs past the panel's pixel bounds. Null when it fits. */
    private static String sizeProblem(HologramDef d, PanelWidget w) {
        CompoundTag t = new CompoundTag();
        w.saveTo(t);
        // the element's own scale multiplies its footprint
        float s = t.m_128441_("scale") ? t.m_128457_("scale") : 1f;
        double maxEl = AIConfig.get(AIConfig.PLAYER_MAX_ELEMENT_SCALE, 3.0);
        if (s > maxEl + 1e-6) {
            return "Element '" + w.id() + "' is scaled too big (max " + maxEl + ").";
        }
        // panel size in pixels, with a minimum size
        int pxW = Math.max(d.cols * PanelUnits.COL_PX, 64);
        int pxH = Math.max(d.rows * PanelUnits.ROW_PX, 16);
        double margin = 32; // have some leeway off the edge
        double x0 = w.x(), y0 = w.y();
        // A negative width or height counts as 0. The scaled size is measured from the widget's
        // own x, y.
        double x1 = x0 + Math.max(0, w.w()) * s;
        double y1 = y0 + Math.max(0, w.h()) * s;
        if (x0 < -margin || y0 < -margin || x1 > pxW + margin || y1 > pxH + margin) {
            return "Element '" + w.id() + "' sticks out too far past the panel. Make the panel bigger or the element smaller.";
        }
        return null;
    }

    private static void keepProtectedMeta(HologramDef current, HologramDef incoming) {
        String owner = current.owner == null ? "" : current.owner.toString();
        // Protected keys sent by the client are dropped. The one exception is a ".uuid" key whose
        // value equals the stored owner, ignoring case and surrounding spaces.
        incoming.meta.entrySet().removeIf(e -> PlayerContent.protectedMeta(e.getKey())
                && (!e.getKey().endsWith(".uuid")
                || !owner.equalsIgnoreCase(String.valueOf(e.getValue()).trim())));
        // Stored protected keys the client left out are put back, so the client can neither delete
        // nor change them.
        current.meta.forEach((k, v) -> {
            if (PlayerContent.protectedMeta(k) && !incoming.meta.containsKey(k)) {
                incoming.meta.put(k, v);
            }
        });
    }

    private static void keepFixedLinks(HologramDef current, HologramDef incoming) {
        String fixed = current.meta.get(FIXED_LINKS);
        if (fixed == null || fixed.isBlank()) {
            return;
        }
        for (String name : fixed.split(",")) {
            String n = name.trim();
            if (n.isEmpty()) {
                continue;
            }
            // For each fixed name, any incoming link with that name (any case) is dropped and the
            // stored links with that name are re-added. The net effect is that fixed links stay
            // exactly as stored.
            incoming.links.removeIf(existing -> existing.name().equalsIgnoreCase(n));
            for (HologramDef.BlockLink l : current.links) {
                if (l.name().equalsIgnoreCase(n)) {
                    incoming.links.add(l);
                }
            }
        }
    }
}
