/*
 * Serves the server side of the hologram editor by dispatching each editor request, by operation
 * name, to handlers for open, list, create, delete, duplicate, teleport, templates, style presets
 * and placeholder previews. Each handler answers through reply or through an editor data or list
 * packet. Callers who fail canEdit go through handleOwner instead, which allows a few operations
 * on holograms that PlayerEditing lets them edit. Saves arrive as numbered chunks buffered per
 * player in UPLOADS, and the last chunk is decompressed and passed to apply. apply checks the
 * revision, the structural limits, console permission and, for non-staff, the player policy, then
 * stores the hologram and pushes it to all clients.
 */
package com.dorsalin.advancedinteractions.editor;

import com.google.gson.JsonObject;
import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.PlaceholderFilters;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.shop.Shops;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.images.ImageStore;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorSave;
import com.dorsalin.advancedinteractions.network.editor.EditorNet;
import com.dorsalin.advancedinteractions.network.editor.ImagePackets;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorData;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorList;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorReply;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ChartWidget;
import com.dorsalin.advancedinteractions.panel.ImageWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.dorsalin.advancedinteractions.util.ConditionEval;
import com.dorsalin.advancedinteractions.util.PermUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The in-game builder's server side. Staff get the full editor; other
 * players may only work on holograms they own, under the
 * {@link PlayerEditing player policy}. Saves arrive in chunks
 * (C2S_EditorSave), are reassembled here and loaded with the hologram's
 * own NBT format.
 */
public final class EditorService {

    /** Ops with level 2 get editor access regardless of this node. */
    public static final String EDITOR_PERM = "advancedinteractions.editor";

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private EditorService() {}

    /**
     * A name is 1 to 48 characters drawn from letters, digits, underscore, dot, hyphen and plus,
     * and matches() requires the whole alias to fit, so "Shop_1" passes while "my shop" (space)
     * and the empty string fail.
     */
    private static final Pattern ALIAS = Pattern.compile("[A-Za-z0-9_.\\-+]{1,48}");
    /**
     * Ceiling on the widgets summed across every list returned by allLists, not on each list.
     */
    private static final int MAX_WIDGETS = 4000;
    /**
     * Compared against pages.size() + 1, so the base widget list counts as a page: 63 extra pages
     * pass and 64 are rejected.
     */
    private static final int MAX_PAGES = 64;
    private static final int MAX_META = 1024;
    /**
     * Length cap that validate applies to every string gathered by allStrings, including texts,
     * labels, sources, actions, tooltips, confirmations, conditions, page titles and meta keys and
     * values.
     */
    private static final int MAX_STRING = 8192;

    // ---------- permission -----------------------------------------------

    public static boolean canEdit(ServerPlayer p) {
        // Staff test used throughout: passing it unlocks every editor operation and skips the
        // PlayerEditing policy in saves and lists.
        return p.m_20310_(2) || PermUtil.hasPermission(p, EDITOR_PERM);
    }

    // ---------- simple ops (C2S_EditorRequest) ----------------------------

    public static void handle(ServerPlayer p, C2S_EditorRequest r) {
        // Non-staff requests never reach the switch below; handleOwner answers the ones it allows,
        // and every refusal, whatever its cause, gets the same denied reply.
        if (!canEdit(p)) {
            if (!handleOwner(p, r)) reply(p, "denied", false,
                    "You can only edit holograms you own.", "");
            return;
        }
        switch (r.op()) {
            case "open" -> {
                // A null id and an id found in no level both end in the same error reply.
                HologramSavedData.Located loc = r.holo() == null ? null
                        : HologramSavedData.findAnywhere(p.m_20194_(), r.holo());
                if (loc == null) { reply(p, "error", false, "That hologram no longer exists.", ""); return; }
                open(p, loc.def(), loc.level());
            }
            case "list" -> sendList(p);
            case "create" -> create(p, r.a());
            case "delete" -> delete(p, r.holo());
            case "duplicate" -> duplicate(p, r.holo(), r.a());
            case "teleport" -> teleport(p, r.holo());
            case "template_get" -> {
                JsonObject json = TemplateManager.json(r.a());
                if (json == null) { reply(p, "error", false, "Unknown template: " + r.a(), ""); return; }
                // The template name goes back in the message field and its JSON as the payload.
                reply(p, "template", true, r.a(), json.toString());
            }
            case "template_save" -> {
                HologramSavedData.Located loc = r.holo() == null ? null
                        : HologramSavedData.findAnywhere(p.m_20194_(), r.holo());
                if (loc == null) { reply(p, "error", false, "Save the hologram first.", ""); return; }
                // TemplateManager.save returns null on success or an error text, and that text
                // becomes the reply message.
                String err = TemplateManager.save(loc.def(), r.a(), p.m_36316_().getName(), r.b(), r.flag());
                reply(p, "template_saved", err == null, err == null
                        ? "Saved template '" + r.a() + "'." : err, "");
                // Context is resent after each template or style change so the client's lists
                // include it; here it is built for the hologram's stored level, while the other
                // cases use the m_284548_ level of the player.
                reply(p, "context", true, "", context(p, loc.level()).toString());
            }
            case "template_delete" -> {
                String err = TemplateManager.delete(r.a());
                reply(p, "template_deleted", err == null, err == null
                        ? "Deleted template '" + r.a() + "'." : err, "");
                reply(p, "context", true, "", context(p, p.m_284548_()).toString());
            }
            case "style_save" -> {
                String err;
                try {
                    // Parsing the preset text as NBT can throw, and any exception is reported as
                    // bad preset data instead of escaping the packet handler.
                    err = ButtonStylePresets.save(r.a(),
                            TagParser.m_129359_(r.b()));
                } catch (Exception e) {
                    err = "Bad preset data.";
                }
                reply(p, "style_saved", err == null,
                        err == null ? "Saved style preset '" + r.a() + "'." : err, "");
                reply(p, "context", true, "", context(p, p.m_284548_()).toString());
            }
            case "style_delete" -> {
                String err = ButtonStylePresets.delete(r.a());
                reply(p, "style_deleted", err == null, err == null
                        ? "Deleted style preset '" + r.a() + "'." : err, "");
                reply(p, "context", true, "", context(p, p.m_284548_()).toString());
            }
            case "templates_reload" -> {
                int n = TemplateManager.reload();
                // The folder may have changed: rebuild the image list too
                // and tell every online player to drop cached images.
                ImagePackets.clearAll();
                for (ServerPlayer sp : p.m_20194_().m_6846_().m_11314_())
                    NetworkHandler.sendTo(sp,
                            new ImagePackets.Invalidate());
                reply(p, "reloaded", true, "Reloaded " + n + " template(s) and the image list from disk.", "");
                reply(p, "context", true, "", context(p, p.m_284548_()).toString());
            }
            case "spawndemo" -> {
                // Runs the demo command as the requesting player.
                p.m_20194_().m_129892_().m_230957_(
                        p.m_20203_(), "aholo spawndemo");
                sendList(p);
            }
            case "parse" -> {
                HologramSavedData.Located loc = r.holo() == null ? null
                        : HologramSavedData.findAnywhere(p.m_20194_(), r.holo());
                // Without a found hologram, placeholders are still applied, with a null definition
                // in the context.
                HologramDef def = loc == null ? null : loc.def();
                String out = Placeholders.apply(r.a(),
                        new Placeholders.PHContext(p.m_284548_(), p, def));
                reply(p, "parse", true, "", out);
            }
            default -> reply(p, "error", false, "Unknown editor request: " + r.op(), "");
        }
    }

    /**
     * The narrow slice open to players who may merely OWN holograms: their
     * own holograms, placeholder previews for them, and the templates listed
     * in the player template config. Everything that touches other people's
     * holograms, server-wide reloads, demos or style presets stays denied.
     *
     * @return true if the request was legitimate owner activity (answered)
     */
    private static boolean handleOwner(ServerPlayer p, C2S_EditorRequest r) {
        // Each allowed case returns true after answering, while false leaves the caller to send
        // the denied reply, so nothing here replies on refusal.
        switch (r.op()) {
            case "open" -> {
                HologramSavedData.Located loc = r.holo() == null ? null
                        : HologramSavedData.findAnywhere(p.m_20194_(), r.holo());
                // A missing hologram and one the player may not edit both return false and get the
                // caller's denied reply.
                if (loc == null || !PlayerEditing.mayEdit(p, loc.def())) return false;
                open(p, loc.def(), loc.level());
                return true;
            }
            case "list" -> {
                // Allowed without conditions, because sendList itself filters the entries to those
                // PlayerEditing permits for non-staff.
                sendList(p);
                return true;
            }
            case "parse" -> {
                HologramSavedData.Located loc = r.holo() == null ? null
                        : HologramSavedData.findAnywhere(p.m_20194_(), r.holo());
                if (loc == null || !PlayerEditing.mayEdit(p, loc.def())) return false;
                reply(p, "parse", true, "", Placeholders.apply(r.a(),
                        new Placeholders.PHContext(p.m_284548_(), p, loc.def())));
                return true;
            }
            case "template_get" -> {
                // Only templates named in the player template config are offered, and an unset
                // config defaults to an empty list, which refuses every template.
                if (!AIConfig.get(AIConfig.PLAYER_TEMPLATES, List.<String>of()).contains(r.a()))
                    return false;
                JsonObject json = TemplateManager.json(r.a());
                if (json == null) return false;
                // Offer only the subset a player hologram may use.
                int[] removed = {0};
                json = PlayerContent.cleanTemplate(json, removed);
                if (removed[0] > 0)
                    p.m_213846_(Component.m_237113_(removed[0]
                            + " part(s) of that template were left out: player holograms can't use them.")
                            .m_130940_(ChatFormatting.YELLOW));
                reply(p, "template", true, r.a(), json.toString());
                return true;
            }
            default -> {
                return false; // create/delete/duplicate/teleport belong to staff
            }
        }
    }

    // ---------- open / list -----------------------------------------------

    public static void open(ServerPlayer p, HologramDef def, ServerLevel storedIn) {
        // The open editor needs a concrete dimension.
        if (def.dim == null) def.dim = storedIn.m_46472_();
        // Sends the compressed NBT together with its revision hash, which apply later compares
        // with an upload's baseRevision, and the context for the stored level.
        NetworkHandler.sendTo(p, new S2C_EditorData(
                EditorNet.compress(def.save()),
                revision(def), context(p, storedIn)));
    }

    /** Content-derived, so it also counts saves made outside the editor. */
    public static String revision(HologramDef def) {
        // Hashes the string form of the saved NBT and renders it in hex, so two definitions that
        // save to identical NBT text share a revision, while a stored change normally gives a new
        // one.
        return Integer.toHexString(def.save().toString().hashCode());
    }

    /**
     * Builds one compound per visible hologram across every level and sends them all under the
     * "holos" key in a single list packet.
     */
    private static void sendList(ServerPlayer p) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        // Computed once: staff see every hologram, and others see only those PlayerEditing allows.
        boolean staff = canEdit(p);
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(p.m_20194_())) {
            HologramDef d = loc.def();
            // Players only ever see holograms they may edit.
            if (!staff && !PlayerEditing.mayEdit(p, d)) continue;
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", d.id);
            t.m_128359_("alias", d.alias == null ? "" : d.alias);
            // A hologram without its own dimension is reported under the level it is stored in.
            ResourceKey<Level> dim = d.dim != null ? d.dim : loc.level().m_46472_();
            t.m_128359_("dim", dim.m_135782_().toString());
            // Where the hologram effectively stands (followers included).
            C2S_RequestSync.Anchor anchor = C2S_RequestSync.effectiveAnchor(d, p.m_20194_(), loc.level());
            t.m_128347_("x", anchor.pos().f_82479_);
            t.m_128347_("y", anchor.pos().f_82480_);
            t.m_128347_("z", anchor.pos().f_82481_);
            t.m_128379_("attached", d.anchor == HologramDef.AnchorType.ENTITY);
            // Distance is filled only when the dimension equals that of the m_284548_ level;
            // otherwise -1 marks it as not comparable.
            t.m_128347_("dist", dim.equals(p.m_284548_().m_46472_())
                    ? Math.sqrt(anchor.pos().m_82557_(p.m_20182_())) : -1);
            // The widget count spans every list from allLists, so menus, views and extra pages are
            // included.
            t.m_128405_("widgets", countWidgets(d));
            t.m_128405_("pages", d.pageCount());
            list.add(t);
        }
        root.m_128365_("holos", list);
        NetworkHandler.sendTo(p, new S2C_EditorList(root));
    }

    // ---------- create / delete / duplicate / teleport --------------------

    private static void create(ServerPlayer p, String rawAlias) {
        // A null alias becomes empty and then fails the pattern, so create never stores an unnamed
        // hologram; surrounding spaces are trimmed first, so " Lobby " becomes "Lobby".
        String alias = rawAlias == null ? "" : rawAlias.trim();
        if (!ALIAS.matcher(alias).matches()) {
            reply(p, "error", false, "Names may use letters, numbers, _ - . + (max 48).", "");
            return;
        }
        ServerLevel lvl = p.m_284548_();
        HologramSavedData data = HologramSavedData.get(lvl);
        // Uniqueness is checked only in the data of the m_284548_ level, where the new hologram
        // will be stored; the null argument excludes no existing hologram from the check.
        if (data.isAliasTaken(alias, null)) {
            reply(p, "error", false, "A hologram named '" + alias + "' already exists here.", "");
            return;
        }
        HologramDef def = new HologramDef();
        def.alias = alias;
        Vec3 at = inFrontOf(p);
        def.x = at.f_82479_;
        def.y = at.f_82480_;
        def.z = at.f_82481_;
        def.dim = lvl.m_46472_();
        // New panels start at 8 rows by 12 columns.
        def.rows = 8;
        def.cols = 12;
        // Start every new hologram with a centered bold title.
        TextWidget title = new TextWidget("title", def.cols * 8.0, 8.0, "§l" + alias);
        title.setAlign("center");
        def.widgets.add(title);
        // The hologram is stored and pushed to all clients through serverPushAll before the editor
        // opens on it.
        data.put(def);
        data.m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        open(p, def, lvl);
    }

    private static void delete(ServerPlayer p, UUID id) {
        HologramSavedData.Located loc = id == null ? null
                : HologramSavedData.findAnywhere(p.m_20194_(), id);
        // Deleting a missing or null id still answers success, so repeating a delete is harmless.
        if (loc == null) { reply(p, "deleted", true, "Already gone.", ""); return; }
        // Removal happens in the data of the level where the hologram was found, not in the
        // requester's level.
        HologramSavedData data = HologramSavedData.get(loc.level());
        data.remove(id);
        data.m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        reply(p, "deleted", true, "Deleted '" + loc.def().alias + "'.", "");
    }

    private static void duplicate(ServerPlayer p, UUID id, String rawAlias) {
        HologramSavedData.Located loc = id == null ? null
                : HologramSavedData.findAnywhere(p.m_20194_(), id);
        if (loc == null) { reply(p, "error", false, "That hologram no longer exists.", ""); return; }
        String alias = rawAlias == null ? "" : rawAlias.trim();
        if (!ALIAS.matcher(alias).matches()) {
            reply(p, "error", false, "Names may use letters, numbers, _ - . + (max 48).", "");
            return;
        }
        // The copy lands in the m_284548_ level, which may differ from the source's level, so
        // alias uniqueness is checked there.
        ServerLevel lvl = p.m_284548_();
        HologramSavedData data = HologramSavedData.get(lvl);
        if (data.isAliasTaken(alias, null)) {
            reply(p, "error", false, "A hologram named '" + alias + "' already exists here.", "");
            return;
        }
        // A duplicate is always a fixed-position hologram, not attached to
        // or private to any entity.
        CompoundTag tag = loc.def().save();
        tag.m_128362_("id", UUID.randomUUID());
        tag.m_128359_("alias", alias);
        HologramDef copy = HologramDef.load(tag);
        copy.anchor = HologramDef.AnchorType.POS;
        copy.anchorEntity = null;
        copy.privateToEntity = false;
        Vec3 at = inFrontOf(p);
        copy.x = at.f_82479_;
        copy.y = at.f_82480_;
        copy.z = at.f_82481_;
        copy.dim = lvl.m_46472_();
        data.put(copy);
        data.m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        reply(p, "info", true, "Duplicated as '" + alias + "' in front of you.", "");
        open(p, copy, lvl);
    }

    private static void teleport(ServerPlayer p, UUID id) {
        HologramSavedData.Located loc = id == null ? null
                : HologramSavedData.findAnywhere(p.m_20194_(), id);
        if (loc == null) { reply(p, "error", false, "That hologram no longer exists.", ""); return; }
        // Follow-hologram: fly to where it currently stands.
        C2S_RequestSync.Anchor anchor = C2S_RequestSync.effectiveAnchor(loc.def(), p.m_20194_(), loc.level());
        // A null anchor dimension means the stored level; if the dimension lookup yields null, the
        // method returns without any reply.
        ServerLevel to = anchor.dim() == null ? loc.level()
                : p.m_20194_().m_129880_(anchor.dim());
        if (to == null) return;
        // Three blocks north of the origin, facing south toward it.
        p.m_8999_(to, anchor.pos().f_82479_, anchor.pos().f_82480_ - 1.6, anchor.pos().f_82481_ - 3.0,
                0.0F, p.m_146909_());
        reply(p, "info", true, "Teleported to '" + loc.def().alias + "'.", "");
    }

    /**
     * Zeroes the vertical component of the m_20154_ vector, normalizes it, scales it to length 3
     * and adds it to the m_20182_ position, then lifts the result by 2; create and duplicate place
     * holograms there.
     */
    public static Vec3 inFrontOf(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A flattened vector whose m_82556_ value is under 1.0E-4 is replaced by (0, 0, 1), giving
        // a fixed direction when the horizontal part is too small to use.
        if (flat.m_82556_() < 1.0E-4) flat = new Vec3(0, 0, 1);
        return p.m_20182_().m_82549_(flat.m_82541_().m_82490_(3.0)).m_82520_(0, 2, 0);
    }

    // ---------- chunked save ----------------------------------------------

    /** Per-player upload in flight (one editor session per player). */
    private static record Upload(UUID holo, String baseRevision, boolean force,
                                 int count, ByteArrayOutputStream bytes, int next) {}

    /**
     * Keyed by player UUID, so each player has at most one upload, and a new chunk 0 replaces any
     * unfinished one. Upload entries are immutable records, so each accepted chunk stores a new
     * entry with next advanced while the same byte buffer keeps collecting.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    public static void handleSaveChunk(ServerPlayer p, C2S_EditorSave s) {
        // The ownership check runs on every chunk, not only the first, against the hologram id
        // carried by that chunk.
        if (!canEdit(p)) {
            // A player may save only a hologram they may edit.
            HologramSavedData.Located owned = s.holo() == null ? null
                    : HologramSavedData.findAnywhere(p.m_20194_(), s.holo());
            if (owned == null || !PlayerEditing.mayEdit(p, owned.def())) {
                reply(p, "save", false, "You don't have permission to use the hologram editor.", "");
                return;
            }
        }
        UUID key = p.m_20148_();
        if (s.index() == 0) {
            // The first chunk declares the chunk count, and a zero or negative count is refused;
            // the cast to long keeps count * CHUNK_BYTES from overflowing int before it is
            // compared with MAX_SAVE_BYTES.
            if (s.count() <= 0 || (long) s.count() * EditorNet.CHUNK_BYTES > EditorNet.MAX_SAVE_BYTES) {
                reply(p, "save", false, "That hologram is too large to save.", "");
                return;
            }
            UPLOADS.put(key, new Upload(s.holo(), s.baseRevision(), s.force(),
                    s.count(), new ByteArrayOutputStream(), 0));
        }
        Upload u = UPLOADS.get(key);
        // A chunk that is out of sequence, names another hologram, changes the count or arrives
        // with no upload started aborts the whole upload, and the client must resend from chunk 0.
        if (u == null || !u.holo().equals(s.holo()) || u.next() != s.index()
                || s.count() != u.count()) {
            UPLOADS.remove(key);
            reply(p, "save", false, "Save interrupted; please save again.", "");
            return;
        }
        u.bytes().writeBytes(s.chunk());
        // Example with count 3: chunks 0 and 1 store next as 1 and 2, and chunk 2 fails 2 + 1 < 3
        // and completes the upload.
        if (s.index() + 1 < u.count()) {
            UPLOADS.put(key, new Upload(u.holo(), u.baseRevision(), u.force(),
                    u.count(), u.bytes(), s.index() + 1));
            return;
        }
        // The entry is removed before decompressing, so a failed decompression or apply leaves no
        // upload behind.
        UPLOADS.remove(key);
        try {
            // Decompression or apply exceptions are caught, and their message is returned in the
            // save reply.
            apply(p, u.holo(), u.baseRevision(), u.force(),
                    EditorNet.decompress(u.bytes().toByteArray()));
        } catch (Exception e) {
            reply(p, "save", false, "Could not read the edited hologram: " + e.getMessage(), "");
        }
    }

    public static void clearPlayer(UUID player) {
        UPLOADS.remove(player);
    }

    private static void apply(ServerPlayer p, UUID id, String baseRevision,
                              boolean force, CompoundTag tag) {
        HologramSavedData.Located loc = HologramSavedData.findAnywhere(p.m_20194_(), id);
        if (loc == null) {
            reply(p, "save", false, "This hologram was deleted while you were editing.", "");
            return;
        }
        HologramDef current = loc.def();
        // Unless forced, the stored definition's revision must equal the base the upload carries;
        // a save made by anyone in between changes the hash and yields a conflict reply instead of
        // an overwrite.
        if (!force && !revision(current).equals(baseRevision)) {
            reply(p, "conflict", false, "Someone else changed '" + current.alias
                    + "' since you opened it.", "");
            return;
        }
        HologramDef incoming;
        // Loading can throw on malformed data, and the exception's message is sent back as an
        // invalid-hologram reply.
        try {
            tag.m_128362_("id", id); // the upload's id is authoritative
            incoming = HologramDef.load(tag);
        } catch (Exception e) {
            reply(p, "save", false, "The edited hologram is invalid: " + e.getMessage(), "");
            return;
        }
        // Structural checks run for everyone, and the player policy runs only when they pass and
        // the sender is not staff, so the first problem found is the one reported.
        String problem = validate(p, current, incoming);
        boolean staff = canEdit(p);
        // Non-staff editors get the stricter player policy on top of the
        // structural checks (see PlayerEditing).
        if (problem == null && !staff)
            problem = PlayerEditing.validate(p, current, incoming);
        if (problem != null) {
            reply(p, "save", false, problem, "");
            return;
        }
        // markSaved and the action log run only after every check has passed.
        if (!staff) PlayerEditing.markSaved(p);
        ActionLog.log(p, incoming, "", "editor save", staff ? "staff" : "owner");

        ServerLevel target = loc.level();
        // Only a fixed-position hologram whose dimension differs from its storage level is moved;
        // entity-anchored ones stay in their current level's data.
        if (incoming.anchor == HologramDef.AnchorType.POS && incoming.dim != null
                && !incoming.dim.equals(loc.level().m_46472_())) {
            ServerLevel l = p.m_20194_().m_129880_(incoming.dim);
            if (l == null) {
                reply(p, "save", false, "Unknown dimension " + incoming.dim.m_135782_() + ".", "");
                return;
            }
            target = l;
        }
        // The open editor must always get a concrete dimension back.
        if (incoming.dim == null) incoming.dim = target.m_46472_();
        HologramSavedData targetData = HologramSavedData.get(target);
        // The hologram's own id is excluded, so keeping its alias never counts as a clash, and the
        // check runs in the target level's data.
        if (targetData.isAliasTaken(incoming.alias, id)) {
            reply(p, "save", false, "Another hologram in that dimension is already named '"
                    + incoming.alias + "'.", "");
            return;
        }
        // On a move, the old level's entry is removed before the new one is stored, so the
        // hologram ends up in one level's data.
        if (target != loc.level()) {
            HologramSavedData old = HologramSavedData.get(loc.level());
            old.remove(id);
            old.m_77762_();
        }
        targetData.put(incoming);
        targetData.m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        // The new revision goes back as the payload, so it can serve as the base revision for the
        // next save.
        reply(p, "save", true, "Saved '" + incoming.alias + "'.", revision(incoming));
    }

    // ---------- validation -------------------------------------------------

    private static String validate(ServerPlayer p, HologramDef current, HologramDef incoming) {
        // Returns null when the definition passes, or else the first problem text, checking in
        // this order: name, widget count, page count, meta size, string lengths, panel size,
        // console actions.
        if (incoming.alias == null || !ALIAS.matcher(incoming.alias).matches())
            return "Names may use letters, numbers, _ - . + (max 48).";
        if (countWidgets(incoming) > MAX_WIDGETS)
            return "Too many widgets (max " + MAX_WIDGETS + ").";
        if (incoming.pages.size() + 1 > MAX_PAGES)
            return "Too many pages (max " + MAX_PAGES + ").";
        if (incoming.meta.size() > MAX_META)
            return "Too many meta entries (max " + MAX_META + ").";
        for (String s : allStrings(incoming))
            if (s != null && s.length() > MAX_STRING)
                return "A text or action is longer than " + MAX_STRING + " characters.";
        // Rows and columns must each lie in 1..2048.
        if (incoming.rows < 1 || incoming.cols < 1
                || incoming.rows > 2048 || incoming.cols > 2048)
            return "Panel size out of range.";
        // Console actions that the saved hologram doesn't already contain
        // need the console permission, so unchanged ones don't block saves.
        Set<String> before = consoleActions(current);
        // The console permission is looked up once, and the first new action found without it ends
        // validation with a message naming that action.
        boolean mayConsole = mayUseConsole(p);
        for (String a : consoleActions(incoming)) {
            // Both sets hold trimmed text, so an unchanged action that only gained surrounding
            // spaces still counts as already present.
            if (before.contains(a)) continue;
            if (!mayConsole)
                return "Adding console actions needs op level 4 or "
                        + "advancedinteractions.action.console (" + a + ").";
            // Even permitted builders may not use unsafe tokens in them.
            String bad = ActionRegistry.unsafeConsoleToken(a);
            if (bad != null)
                return "Console actions can't use {" + bad + "} (" + a + ").";
        }
        return null;
    }

    /** Console-use permission: vanilla op level 4, or the grantable node. */
    public static boolean mayUseConsole(ServerPlayer p) {
        return p.m_20310_(4) || PermUtil.hasPermission(p,
                "advancedinteractions.action.console");
    }

    /** Every widget list of a hologram. */
    public static List<List<PanelWidget>> allLists(HologramDef d) {
        // Order: base widgets, extra pages, menus, views, then every page list of every view; null
        // lists are dropped so callers can iterate without checks.
        List<List<PanelWidget>> out = new ArrayList<>();
        out.add(d.widgets);
        out.addAll(d.pages);
        out.addAll(d.menus.values());
        out.addAll(d.views.values());
        for (List<List<PanelWidget>> vp : d.viewPages.values()) out.addAll(vp);
        out.removeIf(l -> l == null);
        return out;
    }

    private static int countWidgets(HologramDef d) {
        int n = 0;
        // For example, 5 base widgets, two pages of 3 and a menu of 2 give 13, which validate
        // compares with MAX_WIDGETS.
        for (List<PanelWidget> l : allLists(d)) n += l.size();
        return n;
    }

    /** Console actions anywhere in the hologram (widgets + meta values). */
    private static Set<String> consoleActions(HologramDef d) {
        // Trimmed actions go into a set, so duplicates collapse and validate can test membership
        // directly.
        Set<String> out = new HashSet<>();
        for (List<PanelWidget> l : allLists(d))
            for (PanelWidget w : l)
                for (String a : PlayerEditing.actionsOf(w))
                    if (ActionRegistry.isConsoleAction(a))
                        out.add(a.trim());
        // Meta values are scanned as well, so a console action stored only in meta is also found.
        for (String v : d.meta.values())
            if (ActionRegistry.isConsoleAction(v))
                out.add(v.trim());
        return out;
    }

    private static List<String> allStrings(HologramDef d) {
        // Entries may be null, for example an absent tooltip, confirm or condition, and validate
        // skips them. Each widget adds its type-specific text, its actions, any interaction
        // tooltip and confirmation, and its condition.
        List<String> out = new ArrayList<>(d.meta.values());
        out.addAll(d.meta.keySet());
        out.addAll(d.pageTitles);
        for (List<PanelWidget> l : allLists(d))
            for (PanelWidget w : l) {
                if (w instanceof TextWidget tw) out.add(tw.text());
                else if (w instanceof ImageWidget iw) out.add(iw.source());
                else if (w instanceof ChartWidget cw) out.add(cw.source());
                else if (w instanceof ButtonWidget bw) out.add(bw.label());
                out.addAll(PlayerEditing.actionsOf(w));
                if (w.interaction() != null) {
                    out.add(w.interaction().tooltip);
                    out.add(w.interaction().confirm);
                }
                out.add(w.condition());
            }
        return out;
    }

    // ---------- context payload --------------------------------------------

    /** Everything the client needs to render dropdowns and the action palette. */
    public static CompoundTag context(ServerPlayer p, ServerLevel storedIn) {
        // canConsole tells the client whether console actions are permitted for this player.
        CompoundTag c = new CompoundTag();
        c.m_128379_("canConsole", mayUseConsole(p));
        c.m_128359_("storedDim", storedIn.m_46472_().m_135782_().toString());
        c.m_128359_("command", "aholo");

        ListTag templates = new ListTag();
        for (String id : TemplateManager.ids()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", id);
            t.m_128379_("snapshot", TemplateManager.isSnapshot(id));
            String info = TemplateManager.info(id);
            t.m_128359_("info", info == null ? id : info);
            templates.add(t);
        }
        c.m_128365_("templates", templates);

        ListTag actions = new ListTag();
        // Action ids, prefixes and condition names are sorted, so the client receives them in a
        // stable order.
        ActionRegistry.ids().stream().sorted().forEach(a -> actions.add(StringTag.m_129297_(a)));
        c.m_128365_("actions", actions);
        ListTag prefixes = new ListTag();
        Actions.prefixes().stream().sorted().forEach(a -> prefixes.add(StringTag.m_129297_(a)));
        c.m_128365_("prefixes", prefixes);

        // ns -> (key -> description), grouped so the palette can drill down.
        CompoundTag ph = new CompoundTag();
        for (String ns : Placeholders.namespaces()) {
            CompoundTag keys = new CompoundTag();
            // Each namespace's key-to-description map becomes a nested compound under
            // "placeholders".
            Placeholders.describe(ns).forEach(keys::m_128359_);
            ph.m_128365_(ns, keys);
        }
        c.m_128365_("placeholders", ph);

        CompoundTag filters = new CompoundTag();
        PlaceholderFilters.describe().forEach(filters::m_128359_);
        c.m_128365_("filters", filters);

        ListTag images = new ListTag();
        ImageStore.list()
                .forEach(n -> images.add(StringTag.m_129297_(n)));
        c.m_128365_("images", images);

        ListTag conds = new ListTag();
        ConditionEval.customNames().stream()
                .sorted().forEach(n -> conds.add(StringTag.m_129297_(n)));
        c.m_128365_("conditions", conds);

        c.m_128365_("buttonStyles", ButtonStylePresets.all().m_6426_());

        // Shop descriptions for the editor's picker.
        CompoundTag shops = new CompoundTag();
        Shops.describe().forEach(shops::m_128359_);
        c.m_128365_("shops", shops);

        // Non-staff get a restricted flag and a readable limits line. Each limit reads from
        // AIConfig with the default given in the call, for example 40 elements on a 20 x 16 panel
        // when unset.
        if (!canEdit(p)) {
            c.m_128379_("restricted", true);
            c.m_128359_("limits", "Up to "
                    + AIConfig.get(AIConfig.PLAYER_MAX_ELEMENTS, 40) + " elements, "
                    + AIConfig.get(AIConfig.PLAYER_MAX_COLS, 20) + " x "
                    + AIConfig.get(AIConfig.PLAYER_MAX_ROWS, 16) + " panel, scale "
                    + AIConfig.get(AIConfig.PLAYER_MAX_SCALE, 1.5)
                    + ", " + AIConfig.get(AIConfig.PLAYER_MAX_TEXT, 120) + " characters per text. Actions: pages, menus, "
                    + "show/hide, sounds, messages, your own variables, shop trades.");
        }
        return c;
    }

    /**
     * Single exit for editor answers: kind names the answer type, ok marks success, msg is text
     * for the player, and payload carries a revision, JSON, parse output or context.
     */
    private static void reply(ServerPlayer p, String kind, boolean ok, String msg, String payload) {
        NetworkHandler.sendTo(p, new S2C_EditorReply(kind, ok, msg, payload));
    }

    public static String norm(String s) {
        // Null becomes empty, and lowercasing uses Locale.ROOT so the result does not depend on
        // the server's default locale; for example, "  Shop " becomes "shop".
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
